/*
 * Displays search results as two kinds of row and opens the book viewer when a result row is
 * tapped. A summary row shows a book name and its result count; every other row shows a counter,
 * an HTML snippet and a page number. The same adapter is the list's item-click listener. A click
 * takes the tapped SearchResult, looks up its Book through DBHelper by MJBN, and passes the page
 * and search options to MaktabaUtils.
 */
package org.alratro.maktabaahmadiamuslima.adapter;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

import org.alratro.maktabaahmadiamuslima.MaktabaUtils;
import org.alratro.maktabaahmadiamuslima.R;
import org.alratro.maktabaahmadiamuslima.db.DBHelper;
import org.alratro.maktabaahmadiamuslima.model.Book;
import org.alratro.maktabaahmadiamuslima.model.SearchResult;

public class SearchResultListAdapter extends ArrayAdapter<SearchResult> implements AdapterView.OnItemClickListener{
    public SearchResultListAdapter(AppCompatActivity context, List<SearchResult> results) {
        super(context, 0, results);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = convertView;
        // Rows are recycled, so a reused view may have shown either kind of row; that is why both
        // layouts' visibility is set on every call.
        if (null == itemView) {
            itemView = LayoutInflater.from(getContext()).inflate(
                    R.layout.list_item_search_result,
                    parent,
                    false);
        }
        SearchResult searchResult = getItem(position);
        LinearLayout layoutSummary = (LinearLayout)itemView.findViewById(R.id.layout_summary);
        LinearLayout layoutResult = (LinearLayout)itemView.findViewById(R.id.layout_result);

        if (searchResult.isSummary()) {
            layoutSummary.setVisibility(View.VISIBLE);
            layoutResult.setVisibility(View.GONE);

            TextView txtView = (TextView)itemView.findViewById(R.id.text_book_name);
            txtView.setText(searchResult.getBookName());
            txtView = (TextView)itemView.findViewById(R.id.text_result_count);
            // Concatenating with "" passes a String, because setText with a bare int would treat
            // the number as a string resource ID.
            txtView.setText("" + searchResult.getResultCount());

        } else {
            layoutSummary.setVisibility(View.GONE);
            layoutResult.setVisibility(View.VISIBLE);
            TextView txtView = (TextView)itemView.findViewById(R.id.text_counter);
            txtView.setText("" + searchResult.getCounter());
            txtView = (TextView)itemView.findViewById(R.id.text_search_result);
            // The summary carries markup such as <br/> and red font tags, so it goes through
            // Html.fromHtml to render rather than show as raw text.
            txtView.setText(Html.fromHtml(searchResult.getSummary()));
            txtView = (TextView)itemView.findViewById(R.id.text_page_no);
            txtView.setText("" + searchResult.getPageNo());
        }

        return itemView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SearchResult searchResult = (SearchResult)parent.getItemAtPosition(position);
        // Taps on summary rows are ignored; only result rows open the viewer.
        if (!searchResult.isSummary()) {
            Book book = DBHelper.getInstance(this.getContext()).findBookByMJBN(searchResult.getMJBN());
            MaktabaUtils.openBookViewer(this.getContext(), book, searchResult.getPageNo(), searchResult.getSearchOptions());
        }
    }
}
