/*
 * Lets the user browse a category tree in a ListView, where each level lists the categories and
 * books under one parent category from DBHelper. Tapping a category reloads the adapter with that
 * category's children, and tapping a book opens it in the viewer. back() moves up one level.
 * currentCategory tracks the level shown and starts at category 0.
 */
package org.alratro.maktabaahmadiamuslima.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import org.alratro.maktabaahmadiamuslima.MainActivity;
import org.alratro.maktabaahmadiamuslima.MaktabaUtils;
import org.alratro.maktabaahmadiamuslima.R;
import org.alratro.maktabaahmadiamuslima.db.DBHelper;
import org.alratro.maktabaahmadiamuslima.model.Book;
import org.alratro.maktabaahmadiamuslima.model.Category;
import org.alratro.maktabaahmadiamuslima.model.LibraryItem;

public class LibraryAdapter extends ArrayAdapter<LibraryItem> implements
        AdapterView.OnItemClickListener {

    private Category currentCategory;
    private DBHelper db;

    public LibraryAdapter(MainActivity context, DBHelper db) {
        // Created empty; initialize(0) then loads the top level.
        super(context, 0);

        this.db = db;

        initialize(0);

    }

    /**
     * Clears the rows and loads the children of the given category. ArrayAdapter notifies on clear
     * and add by default, so the list redraws.
     */
    public void initialize(int parentCategoryId) {
        this.clear();

        currentCategory = db.getCategory(parentCategoryId);

        for (LibraryItem item : db.getLibraryItems(parentCategoryId)) {
            this.add(item);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;

        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(
                    R.layout.list_item_library, parent, false);
        }

        LibraryItem item = getItem(position);

        TextView tvName = (TextView) view.findViewById(R.id.library_item_name);
        TextView tvName_ar = (TextView) view.findViewById(R.id.library_item_name_ar);
        // Arabic books use a separate text view
        if (item instanceof Book) {
            Book book = (Book) item;
            // Language code "2" or "ar" selects the Arabic view. Both views get their visibility
            // set in every branch because rows are recycled without a holder.
            if ("2".equals(book.getLang()) || "ar".equals(book.getLang())) {
                tvName_ar.setText(item.getName());
                tvName.setVisibility(View.GONE);
                tvName_ar.setVisibility(View.VISIBLE);
            } else {
                tvName.setText(item.getName());
                tvName.setVisibility(View.VISIBLE);
                tvName_ar.setVisibility(View.GONE);
            }
        } else {
            tvName.setText(item.getName());
            tvName.setVisibility(View.VISIBLE);
            tvName_ar.setVisibility(View.GONE);
        }
        // The icon comes from the item's own resource id, for categories and books alike.
        ImageView ico = (ImageView) view.findViewById(R.id.library_item_image);
        ico.setImageResource(item.getResourceID());

        return view;
    }

    /**
     * Does nothing at category 0, so repeated calls stop at the top level. Otherwise it reloads
     * the parent's children; from category 5 with parent 0, it shows the top level.
     */
    public void back() {

        if (currentCategory.getMJCN() != 0) {
            initialize(currentCategory.getParentMJCN());
        }

    }

    public Category getCategory() {
        return currentCategory;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        Object obj = parent.getItemAtPosition(position);

        if (obj instanceof Category) {
            initialize(((Category) obj).getMJCN());
        } else if (obj instanceof Book) {
            MaktabaUtils.openBookViewer(getContext(), (Book) obj);
        }

    }

}
