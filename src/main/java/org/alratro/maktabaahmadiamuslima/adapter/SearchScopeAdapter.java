/*
 * Lists categories as checkboxes and writes each tick straight back into the Category objects it
 * was given. The caller then reads the selection from those same objects, and the views keep no
 * state of their own.
 */
package org.alratro.maktabaahmadiamuslima.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

import org.alratro.maktabaahmadiamuslima.R;
import org.alratro.maktabaahmadiamuslima.model.Category;

public class SearchScopeAdapter extends ArrayAdapter<Category> {
    public SearchScopeAdapter(AppCompatActivity context, List<Category> categories) {
        super(context, 0, categories);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = convertView;
        if (null == itemView) {
            itemView = LayoutInflater.from(getContext()).inflate(
                    R.layout.list_checked,
                    parent,
                    false);
        }
        final Category category = getItem(position);
        CheckBox checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);

        // A recycled checkbox still has the listener of the category it showed before.
        checkBox.setOnCheckedChangeListener(null);
        // The checked state is taken from the model on every bind, so a recycled row never shows
        // the previous category's tick.
        checkBox.setChecked(category.isSelected());
        checkBox.setText(category.getName());
        // The listener captures this position's final category, so a later toggle updates that
        // category and no other.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                category.setSelected(isChecked);
            }
        });

        return itemView;
    }
}
