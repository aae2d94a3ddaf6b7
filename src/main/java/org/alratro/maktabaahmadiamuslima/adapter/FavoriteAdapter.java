/*
 * Shows saved favorites (an optional title, the book name and the page) in a ListView and, on a
 * tap, opens the favorite's book at its page. The Book is looked up through DBHelper by the
 * favorite's book number only when a row is clicked. Rows are recycled through a holder kept in
 * the view tag.
 */
package org.alratro.maktabaahmadiamuslima.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import org.alratro.maktabaahmadiamuslima.FavoriteActivity;
import org.alratro.maktabaahmadiamuslima.MaktabaUtils;
import org.alratro.maktabaahmadiamuslima.R;
import org.alratro.maktabaahmadiamuslima.db.DBHelper;
import org.alratro.maktabaahmadiamuslima.model.Favorite;

public class FavoriteAdapter extends ArrayAdapter<Favorite> implements
        AdapterView.OnItemClickListener {

    DBHelper dbHelper;

    public FavoriteAdapter(FavoriteActivity context, List<Favorite> contents, DBHelper dbHelper) {
        // Resource id 0 is passed because getView inflates list_favorite_item itself.
        super(context, 0, contents);

        this.dbHelper = dbHelper;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = new ViewHolder();
        View view = convertView;

        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(
                    R.layout.list_favorite_item, parent, false);
            holder.tvTitle = (TextView) view.findViewById(R.id.tv_title);
            holder.tvBookName = (TextView) view.findViewById(R.id.tv_book_name);
            holder.tvPageNo = (TextView) view.findViewById(R.id.tv_book_page);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        Favorite favorite = getItem(position);

        // The title is shown only when it is non-empty, and its visibility is set every time
        // because a recycled row may have been hidden.
        if (favorite.getTitle().length() > 0) {
            holder.tvTitle.setVisibility(View.VISIBLE);
            holder.tvTitle.setText(favorite.getTitle());
        } else {
            holder.tvTitle.setVisibility(View.GONE);
        }
        holder.tvBookName.setText(favorite.getBookName());
        holder.tvPageNo.setText("صفحہ : " + favorite.getPageNo());

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        // Takes the item from the clicked list, looks up its full Book and opens it at the saved
        // page; a favorite on page 12 opens the viewer at page 12.
        Favorite favorite = (Favorite) parent.getItemAtPosition(position);

        MaktabaUtils.openBookViewer(getContext(),
                dbHelper.findBookByMJBN(favorite.getMjbn()),
                favorite.getPageNo());

    }

    private class ViewHolder {
        TextView tvTitle;
        TextView tvBookName;
        TextView tvPageNo;
    }

}
