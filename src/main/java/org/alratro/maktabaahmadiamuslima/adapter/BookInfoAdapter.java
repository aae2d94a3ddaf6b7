/*
 * Fills a ListView with Book rows (name, author, optional publisher and page number) and opens the
 * tapped book in the viewer. displayPageNo is fixed at construction and decides both whether a
 * page number is shown and which page a tap opens, so rows and clicks agree. Rows are recycled
 * through a holder stored in the view's tag.
 */
package org.alratro.maktabaahmadiamuslima.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.alratro.maktabaahmadiamuslima.MaktabaUtils;
import org.alratro.maktabaahmadiamuslima.R;
import org.alratro.maktabaahmadiamuslima.model.Book;

public class BookInfoAdapter extends ArrayAdapter<Book> implements AdapterView.OnItemClickListener {

    private boolean displayPageNo;

    public BookInfoAdapter(Activity context, boolean displayPageNo, List<Book> contents) {
        // Resource id 0 is passed because getView inflates list_item_book itself.
        super(context, 0, contents);

        this.displayPageNo = displayPageNo;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A fresh holder is made on each call, but it is replaced by the tagged one when a row is
        // recycled.
        ViewHolder holder = new ViewHolder();
        View view = convertView;

        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.list_item_book, parent, false);
            holder.tvAuthorName = (TextView) view.findViewById(R.id.tv_book_author);
            holder.tvBookName = (TextView) view.findViewById(R.id.tv_book_name);
            holder.tvPageNo = (TextView) view.findViewById(R.id.tv_book_page);
            holder.tvPublisherName = (TextView) view.findViewById(R.id.tv_book_publisher);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        Book book = getItem(position);

        // displayPageNo never changes after construction, so every row takes the same branch here.
        if (displayPageNo) {
            holder.tvPageNo.setText("صفحہ : " + book.getPageNo());
        } else {
            holder.tvPageNo.setVisibility(View.GONE);
        }

        holder.tvBookName.setText(book.getName());
        holder.tvAuthorName.setText(book.getAuthorName());
        // The publisher view is hidden for a null or empty name and made visible again otherwise,
        // because a recycled row may have been hidden.
        if (book.getPublisherName() == null || book.getPublisherName().length() == 0) {
            holder.tvPublisherName.setVisibility(View.GONE);
        } else {
            holder.tvPublisherName.setVisibility(View.VISIBLE);
            holder.tvPublisherName.setText(book.getPublisherName());
        }

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Book book = (Book) parent.getItemAtPosition(position);
        // Opens page 1 unless page numbers are shown, in which case the book's stored page is
        // used; a book with page 45 opens at 45 only when displayPageNo is true.
        int pageNo = 1;
        if (displayPageNo) {
            pageNo = book.getPageNo();
        }
        MaktabaUtils.openBookViewer(getContext(), book, pageNo);

    }

    private class ViewHolder {
        TextView tvAuthorName;
        TextView tvBookName;
        TextView tvPageNo;
        ImageView imgBook;
        TextView tvPublisherName;
    }

}
