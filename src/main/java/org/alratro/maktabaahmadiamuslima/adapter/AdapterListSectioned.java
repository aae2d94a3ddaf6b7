/*
 * Shows a list of Category rows in a RecyclerView and reports taps and long presses to a
 * registered listener. onCreateViewHolder chooses between a name row with a click target and a
 * section header by view type. Because getItemViewType reports VIEW_ITEM for every position, each
 * row is inflated from item_category_section and bound as a name row. insertItem adds to the
 * backing list and animates just the new row in.
 */
package org.alratro.maktabaahmadiamuslima.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.alratro.maktabaahmadiamuslima.R;
import org.alratro.maktabaahmadiamuslima.model.Category;
import org.alratro.maktabaahmadiamuslima.model.LibraryItem;

public class AdapterListSectioned extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context ctx;

    /**
     * View type codes compared in onCreateViewHolder; getItemViewType returns only VIEW_ITEM.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_SECTION = 0;

    private List<Category> items = new ArrayList<>();

    private OnItemClickListener mOnItemClickListener;

    /**
     * Long presses pass the Category as a LibraryItem, so Category is a subtype of LibraryItem.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, Category obj, int pos);
        void onItemLongClick(View view, LibraryItem obj, int pos);
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    public static class SectionViewHolder extends RecyclerView.ViewHolder {

        public TextView title_section;

        public SectionViewHolder(View v) {
            super(v);
            title_section = v.findViewById(R.id.title_section);
        }
    }

    public class OriginalViewHolder extends RecyclerView.ViewHolder {

        public TextView name;
        public ImageView image;
        public View lyt_parent;

        public OriginalViewHolder(View v) {
            super(v);
            name = v.findViewById(R.id.name);
            lyt_parent = v.findViewById(R.id.lyt_parent);
        }

    }


    /**
     * The given list is kept by reference, so insertItem also changes the caller's list.
     */
    public AdapterListSectioned(Context context, List<Category> items) {
        this.items = items;
        ctx = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == VIEW_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category_section, parent, false);
            return new OriginalViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_section, parent, false);
            return new SectionViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        Category category = items.get(position);

        if (holder instanceof OriginalViewHolder) {

            OriginalViewHolder vItem = (OriginalViewHolder) holder;
            vItem.name.setText(category.getName());

             // The listeners read items.get(position) at tap time, using the position captured at
             // bind, so a tap reports whatever category is at that index then. Without a listener,
             // a long press returns false and is not consumed.
             vItem.lyt_parent.setOnClickListener(view -> {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(view, items.get(position), position);
                }
            });

              vItem.lyt_parent.setOnLongClickListener(view -> {
                  if (mOnItemClickListener != null) {
                      mOnItemClickListener.onItemLongClick(view, items.get(position), position);
                      return true;
                  }
                  return false;
              });

        } else {

            // Header holders set their title and then hide it, so a header row shows no text.
            SectionViewHolder vItem = (SectionViewHolder) holder;

            vItem.title_section.setText(category.getName());
            vItem.title_section.setVisibility(View.GONE);

        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * position must be within 0..getItemCount(), or List.add throws. notifyItemInserted lets the
     * RecyclerView animate only that row.
     */
    public void insertItem(int position, Category data) {
        items.add(position, data);
        notifyItemInserted(position);
    }

    /**
     * Every position reports VIEW_ITEM, so onCreateViewHolder builds an OriginalViewHolder for
     * each row.
     */
    @Override
    public int getItemViewType(int position) {
        return VIEW_ITEM;
    }

}
