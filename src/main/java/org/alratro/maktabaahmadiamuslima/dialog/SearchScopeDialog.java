/*
 * Lets the user choose which categories a search covers. setValues supplies the SearchActivity and
 * a category list shared with it. onCreateView lists the categories DBHelper returns for 0, ticks
 * the rows whose MJCN matches an entry in that list, and wires the select-all, unselect-all, OK
 * and Cancel buttons. Both OK and Cancel change the shared list in place, so the caller's own list
 * reflects the outcome.
 */
package org.alratro.maktabaahmadiamuslima.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.List;

import org.alratro.maktabaahmadiamuslima.R;
import org.alratro.maktabaahmadiamuslima.SearchActivity;
import org.alratro.maktabaahmadiamuslima.adapter.SearchScopeAdapter;
import org.alratro.maktabaahmadiamuslima.db.DBHelper;
import org.alratro.maktabaahmadiamuslima.model.Category;

public class SearchScopeDialog extends DialogFragment {
    private List<Category> selectedCategory;
    private SearchActivity searchActivity;
    private SearchScopeAdapter adapter;

    public SearchScopeDialog() {
        // Empty constructor required for DialogFragment
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_search_scope, container, false);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Uses searchActivity from setValues, so setValues must run before the dialog is shown.
        this.adapter = new SearchScopeAdapter(this.searchActivity, DBHelper.getInstance(this.searchActivity).getCategories(0));
        ListView listView = (ListView) view.findViewById(R.id.list_search_scope);
        listView.setAdapter(this.adapter);

        // For each preselected category, every row with the same MJCN is ticked; the rows are
        // adapter items, not the objects held in the list.
        for (Category category : this.selectedCategory) {
            for (int i = 0; i < adapter.getCount(); i++) {
                if (category.getMJCN() == adapter.getItem(i).getMJCN()) {
                    adapter.getItem(i).setSelected(true);
                }
            }
        }

        // Redraws the rows so that the ticks set above appear.
        adapter.notifyDataSetChanged();

        ((ImageView) view.findViewById(R.id.btn_select_all)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectAll(true);
            }
        });

        ((ImageView) view.findViewById(R.id.btn_unselect_all)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectAll(false);
            }
        });

        ((Button) view.findViewById(R.id.btn_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rebuilds the shared list in adapter order; if rows 1 and 4 are ticked, the list
                // holds exactly those two items.
                selectedCategory.clear();
                for (int i = 0; i < adapter.getCount(); i++) {
                    if (adapter.getItem(i).isSelected()) {
                        selectedCategory.add(adapter.getItem(i));
                    }
                }

                // Passes the same list object that setValues received.
                searchActivity.setSearchScope(selectedCategory);
                getDialog().dismiss();
            }
        });

        ((Button) view.findViewById(R.id.btn_cancel)).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Cancel leaves the list empty and never calls setSearchScope.
                selectedCategory.clear();
                getDialog().dismiss();
            }
        });

        return view;
    }

    /**
     * Sets every row to the given state and refreshes the list once at the end.
     */
    public void selectAll(boolean status) {
        for (int i = 0; i < adapter.getCount(); i++) {
            adapter.getItem(i).setSelected(status);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Stores the activity and the list reference; the list is changed later, not copied.
     */
    public void setValues(SearchActivity searchActivity, List<Category> selectedCategory) {
        this.searchActivity = searchActivity;
        this.selectedCategory = selectedCategory;
    }

}
