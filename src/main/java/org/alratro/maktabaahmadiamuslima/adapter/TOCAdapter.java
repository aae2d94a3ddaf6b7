/*
 * Shows one level of a book's table of contents and lets the user walk down and back up through
 * it. initialize loads the children of a title from BookReader and records that title as
 * currentTitle. The arrow on a row with children calls initialize for that row, and back calls it
 * for currentTitle's parent. Tapping a row opens the book at that title's page, in the PDF or the
 * Unicode viewer as chosen by baseViewer.
 */
package org.alratro.maktabaahmadiamuslima.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.alratro.maktabaahmadiamuslima.Constants;
import org.alratro.maktabaahmadiamuslima.MaktabaUtils;
import org.alratro.maktabaahmadiamuslima.R;
import org.alratro.maktabaahmadiamuslima.TOCActivity;
import org.alratro.maktabaahmadiamuslima.db.BookReader;
import org.alratro.maktabaahmadiamuslima.model.Book;
import org.alratro.maktabaahmadiamuslima.model.Title;

public class TOCAdapter extends ArrayAdapter<Title> implements AdapterView.OnItemClickListener {
    private List<Title> titles;
    /**
     * The title whose children are on screen; it stays null until a level with at least one child
     * has loaded.
     */
    private Title currentTitle;
    private BookReader bookReader;
    private int itemIndex;
    private Book book;
    private String baseViewer;

    public TOCAdapter(TOCActivity context, BookReader bookReader, Book book, String baseViewer) {
        super(context, 0);
        this.bookReader = bookReader;
        this.book = book;
        this.baseViewer = baseViewer;
        // The first level shown is the children of title 1.
        initialize(1);
    }

    public void initialize(int titleID) {
        titles = bookReader.getTitles(titleID);
        // A title with no children leaves both the list and currentTitle as they were, so drilling
        // into it changes nothing.
        if (titles.size() > 0) {
            super.clear();
            for (Title title : titles) {
                add(title);
            }
            currentTitle = bookReader.getTitle(titleID);
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = convertView;
        if (null == itemView) {
            itemView = LayoutInflater.from(getContext()).inflate(
                    R.layout.list_item_toc,
                    parent,
                    false);
        }
        // This local is the row's own title and is separate from the currentTitle field.
        final Title currentTitle = getItem(position);

        TextView titleText = (TextView) itemView.findViewById(R.id.toc_item_name);
        TextView titleTextAr = (TextView) itemView.findViewById(R.id.toc_item_name_ar);
        // A language of "1" or "ur" puts the text in toc_item_name; any other language puts it in
        // toc_item_name_ar.
        if ("1".equals(book.getLang()) || "ur".equals(book.getLang())) {
            titleText.setText(currentTitle.getTitle());
        } else {
            titleTextAr.setText(currentTitle.getTitle());
        }

        ImageView imageView = (ImageView) itemView.findViewById(R.id.toc_item_image);

        if (currentTitle.hasChild()) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Two getParent steps reach the ListView only while the image sits directly in
                    // the row's root layout; getPositionForView then maps the tapped image back to
                    // its row.
                    ListView list = (ListView) view.getParent().getParent();
                    initialize(((Title) list.getItemAtPosition(list.getPositionForView(view))).getTitleID());
                }
            });
        } else {
            imageView.setVisibility(View.GONE);
        }

        return itemView;
    }

    public boolean back() {
        // Example: while showing the children of title 7, whose ParentID is 1, back reloads the
        // children of 1. A ParentID of 0 has no level above it, so false is returned.
        if (null != currentTitle && currentTitle.getParentID() != 0) {
            initialize(currentTitle.getParentID());
            return true;
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Title title = (Title) parent.getItemAtPosition(position);
        if (Constants.PDF_VIEWER.equals(baseViewer)) {
            MaktabaUtils.openPDFActivity(this.getContext(), book, title.getPageNo());
        } else {
            MaktabaUtils.openUnicodeAcitivty(this.getContext(), book, title.getPageNo(), null);
        }
    }
}
