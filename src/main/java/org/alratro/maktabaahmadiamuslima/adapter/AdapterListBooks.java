/*
 * Binds a list of Book rows into a RecyclerView and keeps a multi-selection keyed by adapter
 * position. Callers drive selection through toggleSelection, SelectAll and clearSelections. Each
 * of these marks rows as changed, so onBindViewHolder runs again and swaps the image for the
 * checked layout. Selected positions live in a SparseBooleanArray, which getSelectedItemCount and
 * getSelectedItems read directly. current_selected_idx records the last toggled position until
 * that row is rebound or removeData runs.
 */
package org.alratro.maktabaahmadiamuslima.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.alratro.maktabaahmadiamuslima.R;
import org.alratro.maktabaahmadiamuslima.model.Book;

public class AdapterListBooks extends RecyclerView.Adapter<AdapterListBooks.ViewHolder> {

    private List<Book> items;

    private Context ctx;
    private OnClickListener onClickListener = null;

    /**
     * Last position passed to toggleSelection, or -1 when none is pending; it is cleared once that
     * row is rebound.
     */
    private int current_selected_idx = -1;
    /**
     * Holds only true entries: deselected positions are deleted rather than set to false, so
     * size() equals the number of selected rows.
     */
    private SparseBooleanArray selected_items = new SparseBooleanArray();

    /**
     * The caller's list is kept by reference, so removeData changes that same list.
     */
    public AdapterListBooks(Context ctx, List<Book> items) {
        this.ctx = ctx;
        this.items = items;
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_book, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Book book = items.get(position);

        // Favorites show their own title with the book name underneath
        if (book.getFavTitle().equalsIgnoreCase("")) {
            holder.book_name.setText(book.getName());
            holder.authur_name.setText(book.getAuthorName());
        } else {
            holder.book_name.setText(book.getFavTitle());
            holder.authur_name.setText(book.getName());
        }

        // The activated state follows the selection map and is set on every bind, because a holder
        // may be reused from another position.
        holder.lyt_parent.setActivated(selected_items.get(position, false));

        // Both handlers capture this bind's book and position. With no listener set, a click does
        // nothing and a long click returns false, so it is not consumed.
        holder.lyt_parent.setOnClickListener(view -> {
            if (onClickListener == null) return;
            onClickListener.onItemClick(view, book, position);
        });

        holder.lyt_parent.setOnLongClickListener(view -> {
            if (onClickListener == null) return false;
            onClickListener.onItemLongClick(view, book, position);
            return true;
        });

        toggleCheckedIcon(holder, position);
    }

    /**
     * For a selected position it shows the checked layout in place of the image and letter, and
     * the reverse otherwise. Both branches set all three views because a reused holder may carry
     * the other state. Either way, binding the last toggled position clears current_selected_idx.
     */
    private void toggleCheckedIcon(ViewHolder holder, int position) {
        if (selected_items.get(position, false)) {
            holder.lyt_image.setVisibility(View.GONE);
            holder.lyt_checked.setVisibility(View.VISIBLE);
            holder.image_letter.setVisibility(View.GONE);

            if (current_selected_idx == position) resetCurrentIndex();
        } else {
            holder.lyt_checked.setVisibility(View.GONE);
            holder.lyt_image.setVisibility(View.VISIBLE);
            holder.image_letter.setVisibility(View.VISIBLE);

            if (current_selected_idx == position) resetCurrentIndex();
        }
    }

    public Book getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView book_name;
        public TextView authur_name;
        public ImageView image_letter;
        public ImageView image;
        public View lyt_checked;
        public View lyt_image;
        public View lyt_parent;

        public ViewHolder(View v) {
            super(v);
            book_name = v.findViewById(R.id.book_name);
            authur_name = v.findViewById(R.id.authur_name);
            image_letter = v.findViewById(R.id.image_letter);
            image = v.findViewById(R.id.image);
            lyt_checked = v.findViewById(R.id.lyt_checked);
            lyt_image = v.findViewById(R.id.lyt_image);
            lyt_parent = v.findViewById(R.id.lyt_parent);
        }
    }

    public interface OnClickListener {
        void onItemClick(View view, Book obj, int pos);
        void onItemLongClick(View view, Book obj, int pos);
    }

    /**
     * Flips one position: if pos 3 is absent it does put(3, true); if present it does delete(3).
     * notifyItemChanged(3) then rebinds only that row so its icon switches.
     */
    public void toggleSelection(int pos) {
        current_selected_idx = pos;
        if (selected_items.get(pos, false)) {
            selected_items.delete(pos);
        } else {
            selected_items.put(pos, true);
        }
        notifyItemChanged(pos);
    }

    /**
     * Marks every position from 0 to items.size()-1 as selected and notifies each row one at a
     * time.
     */
    public void SelectAll() {

        for (int i = 0; i < items.size(); i++) {
            selected_items.put(i, true);
            notifyItemChanged(i);
        }

    }

    /**
     * Empties the selection and rebinds every row so each checked icon reverts.
     */
    public void clearSelections() {
        selected_items.clear();
        notifyDataSetChanged();
    }

    public int getSelectedItemCount() {
        return selected_items.size();
    }

    /**
     * Positions come back in ascending order because SparseBooleanArray keeps its keys sorted;
     * toggling 4 and then 1 yields [1, 4]. The local list shadows the items field.
     */
    public List<Integer> getSelectedItems() {
        List<Integer> items = new ArrayList<>(selected_items.size());
        for (int i = 0; i < selected_items.size(); i++) {
            items.add(selected_items.keyAt(i));
        }
        return items;
    }

    /**
     * Removes the book from the backing list and clears the pending index. It sends no change
     * notification, so the RecyclerView must be told by the caller.
     */
    public void removeData(int position) {
        items.remove(position);
        resetCurrentIndex();
    }

    private void resetCurrentIndex() {
        current_selected_idx = -1;
    }
}
