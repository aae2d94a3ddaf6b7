/*
 * Lists the books from DBHelper.getAvailableBooks in a ListView with a checkbox per row, keeps a
 * set of checked books, and filters the list by text, book type and category. originalData holds
 * the full list and filteredData the rows on screen. refreshList reloads both, while the filter
 * replaces only filteredData. Check state is kept both on each Book through setSelected and in
 * selectedBooks, and getView and selectUnSelect update the two together.
 */
package org.alratro.maktabaahmadiamuslima.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.alratro.maktabaahmadiamuslima.MaktabaUtils;
import org.alratro.maktabaahmadiamuslima.R;
import org.alratro.maktabaahmadiamuslima.db.DBHelper;
import org.alratro.maktabaahmadiamuslima.model.Book;
import org.alratro.maktabaahmadiamuslima.model.Category;

public class DownloadAdapter extends BaseAdapter implements Filterable {

    private DBHelper dbHelper;
    private LayoutInflater mInflater;
    private List<Book> originalData = null;
    private List<Book> filteredData = null;
    private Set<Book> selectedBooks = new HashSet<>();
    private ItemFilter mFilter = new ItemFilter();

    public DownloadAdapter(Context context, DBHelper dbHelper) {

        this.dbHelper = dbHelper;
        // refreshList runs before the inflater is set; it only loads data and notifies, so no view
        // is built yet.
        refreshList();
        mInflater = LayoutInflater.from(context);

    }

    public void refreshList() {

        originalData = dbHelper.getAvailableBooks();
        filteredData = originalData;
        notifyDataSetChanged();

    }

    /**
     * Counts, items and ids all refer to the filtered rows, not the full list.
     */
    public int getCount() {
        return filteredData.size();
    }

    public Book getItem(int position) {
        return filteredData.get(position);
    }

    /**
     * Returns the selection set itself, so callers see later changes to it.
     */
    public Set<Book> getItems() {
        return selectedBooks;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        final Book book = getItem(position);

        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.list_item_download, null);

            holder = new ViewHolder();

            holder.bookName = (TextView) convertView.findViewById(R.id.tv_book_name);
            holder.authorName = (TextView) convertView.findViewById(R.id.tv_book_author);
            holder.chkBox = (CheckBox) convertView.findViewById(R.id.chk_selected);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The listener is replaced before setChecked, so restoring a recycled checkbox to this
        // book's state updates this book and not the one the row showed before. The callback fires
        // only on a real change, and then it stores the value it was given.
        holder.chkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean selected) {
                book.setSelected(selected);
                if (selected) {
                    selectedBooks.add(book);
                } else {
                    selectedBooks.remove(book);
                }
            }
        });

        holder.bookName.setText(book.getName());
        holder.authorName.setText(book.getAuthorName());
        holder.chkBox.setChecked(book.isSelected());

        return convertView;

    }

    public Filter getFilter() {
        return mFilter;
    }

    private static class ViewHolder {
        public TextView bookName;
        public TextView authorName;
        public CheckBox chkBox;
    }

    /**
     * Builds a new row list from originalData on the filter's worker thread; publishResults swaps
     * it in on the UI thread.
     */
    private class ItemFilter extends Filter {

        // The constraint has the form "search text&book type&category number"
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // The constraint must have three &-separated parts with integers in the last two;
            // otherwise the split indexing or parseInt throws.
            String filterString = constraint.toString().toLowerCase();
            // Signs in the typed text are escaped, so they match as themselves.
            String searchString = MaktabaUtils.ignoreOrNot(filterString.split("&")[0].replaceAll("[^\\p{L}\\p{N}]", "\\\\$0"), true);
            FilterResults results = new FilterResults();

            // For example, "abc&0&5" gives the text abc, book type 0 and category 5.
            int mjcn = Integer.parseInt(filterString.split("&")[2]);
            int mjbt = Integer.parseInt(filterString.split("&")[1]);
            // The search text, with its similar-letter classes, is matched anywhere in the author,
            // the name or the book number.
            Pattern sPattern = Pattern.compile(searchString);

            final List<Book> list = originalData;

            int count = list.size();
            final ArrayList<Book> nlist = new ArrayList<>(count);

            for (int i = 0; i < count; i++) {

                Book book = list.get(i);
                String authurName = book.getAuthorName() == null ? "" : book.getAuthorName();
                String bookName = book.getName() == null ? "" : book.getName();

                // A null author or name is treated as an empty string, so the matcher never gets
                // null. The book number is matched as decimal text, so typing 12 also finds 120.
                if (sPattern.matcher(authurName).find()
                        || sPattern.matcher(bookName).find()
                        || sPattern.matcher(String.valueOf(book.getMJBN())).find()) {
                    int cmjcn = book.getMJCN();
                    // With category 999999999 a book is taken by type alone. Type 0 keeps every
                    // text match and a positive type keeps books of that type. Type 7 also keeps
                    // books numbered above 6000 that have any other type.
                    if (mjcn == 999999999) {
                        if (mjbt == 7) {
                            if (book.getMJBN() > 6000 && book.getMJBT() != 7) {
                                nlist.add(book);
                            }
                        }
                        if (mjbt == 0) {
                            nlist.add(book);
                        } else if (mjbt > 0 && mjbt == book.getMJBT()) {
                            nlist.add(book);
                        }
                    }

                    // Walk up to the top-level category of the book
                    while (true) {
                        // cmjcn ends as the category whose parent number is 0. For the chain 12 →
                        // 5 → 0 it ends at 5, and a book already in a top-level category keeps its
                        // own number. Each step costs one database lookup.
                        Category category = dbHelper.getSyncCategory(cmjcn);
                        if (category.getParentMJCN() == 0) {
                            bookName.indexOf("زبدۃ الفقہ");
                            break;
                        }
                        cmjcn = category.getParentMJCN();
                    }

                    // A book passes when its own category or its top-level category equals the
                    // requested one, and then the same type rules apply. With "abc&0&5", the book
                    // under category 12 from the chain above is kept.
                    if (book.getMJCN() == mjcn || cmjcn == mjcn) {
                        if (mjbt == 7) {
                            if (book.getMJBN() > 6000 && book.getMJBT() != 7) {
                                nlist.add(book);
                            }
                        }
                        if (mjbt == 0) {
                            nlist.add(book);
                            continue;
                        } else if (mjbt > 0 && mjbt == book.getMJBT()) {
                            nlist.add(book);
                        }
                    }

                }
            }

            results.values = nlist;
            results.count = nlist.size();

            return results;

        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Replaces the shown rows with the filtered list and refreshes. originalData is
            // untouched, so a later filter still starts from the full list.
            synchronized (filteredData) {
                filteredData = (ArrayList<Book>) results.values;
                notifyDataSetChanged();
            }

        }

    }

    /**
     * True only for a string of one or more digits; an empty string gives false.
     */
    public boolean isNumber(String number) {
        boolean flag = false;

        if (number.matches("\\d+")) {
            flag = true;
        }
        return flag;
    }

    /**
     * Selecting caps the set at 200 books. With 190 already chosen and 30 new filtered books, 10
     * are added and then the loop stops; books already in the set do not raise the count.
     * Deselecting clears the flag on each filtered book and empties the set.
     */
    public void selectUnSelect(boolean selectAll) {

        if (selectAll) {
            int count = selectedBooks.size();

            for (Book book : filteredData) {
                if (count >= 200) {
                    break;
                }
                book.setSelected(true);
                if (selectedBooks.add(book)) {
                    count = count + 1;
                }
            }
        } else {
            for (Book book : filteredData) {
                book.setSelected(false);
            }
            selectedBooks.clear();
        }

        notifyDataSetChanged();

    }

}
