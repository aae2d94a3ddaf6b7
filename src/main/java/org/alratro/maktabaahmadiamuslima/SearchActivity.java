/*
 * Collects a search query, match options and a search scope, checks them, and hands them to
 * SearchResultListActivity as one SearchOptions extra. The scope arrives as a LibraryItem list in
 * the launching intent and is shown as a comma-separated label. addSearchScope opens a
 * SearchScopeDialog with the scope's categories, and setSearchScope replaces the scope with a
 * category list. Submitting in the action-bar SearchView, wired up in onCreateOptionsMenu, reads
 * the check boxes and radio buttons at that moment and starts the result screen.
 */
package org.alratro.maktabaahmadiamuslima;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.alratro.maktabaahmadiamuslima.dialog.SearchScopeDialog;
import org.alratro.maktabaahmadiamuslima.model.Category;
import org.alratro.maktabaahmadiamuslima.model.LibraryItem;
import org.alratro.maktabaahmadiamuslima.search.SearchMatch;
import org.alratro.maktabaahmadiamuslima.search.SearchOptions;
import org.alratro.maktabaahmadiamuslima.search.SearchType;

public class SearchActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {

    /**
     * Items to search, which may mix categories and books; for example, SearchResultListActivity
     * passes a single Book. It is never null once onCreate has run.
     */
    private ArrayList<LibraryItem> searchScope;
    private TextView txtSearchScope;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        MaktabaUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        MaktabaUtils.setLocale(this);
        setContentView(R.layout.activity_search);

        // A missing extra becomes an empty list, so updateSearchScope and the submit check can
        // iterate it without null checks.
        searchScope = (ArrayList<LibraryItem>) getIntent().getSerializableExtra(Constants.SEARCH_SCOPE);
        if(searchScope == null) {
            searchScope = new ArrayList<>();
        }

        txtSearchScope = (TextView) findViewById(R.id.text_search_scope);
        // This must follow the findViewById above, because updateSearchScope writes into
        // txtSearchScope.
        updateSearchScope();

        Button btn = (Button) findViewById(R.id.btn_scope_add);
        btn.setOnClickListener((View v)->{
            addSearchScope();
        });

        // This throws if the theme provides no support action bar.
        ActionBar actionBar = Objects.requireNonNull(getSupportActionBar());
        MaktabaUtils.customizeActionBar(actionBar, this,
                getString(R.string.action_search).toUpperCase(Locale.getDefault()));
    }

    /**
     * Only Category items reach the dialog, so scope [Book A, Category X] hands it [X].
     */
    public void addSearchScope() {
        ArrayList<Category> categoryList = new ArrayList<>();
        for(LibraryItem item : searchScope) {
            if(item instanceof Category) {
                categoryList.add((Category)item);
            }
        }
        SearchScopeDialog dialog = new SearchScopeDialog();
        dialog.setValues(this, categoryList);
        dialog.show(getFragmentManager(), "Scope");
    }

    /**
     * Joins names with ", " and no trailing separator, so [A, B, C] gives "A, B, C"; an empty
     * scope clears the label.
     */
    private void updateSearchScope() {
        StringBuilder sb = new StringBuilder();
        for(int i=0; i < searchScope.size(); i++) {
            sb.append(searchScope.get(i).getName());
            if(i < searchScope.size() - 1) {
                sb.append(", ");
            }
        }
        txtSearchScope.setText(sb.toString());
    }

    /**
     * Refills the same list object in place, which drops any books that were in the scope.
     */
    public void setSearchScope(List<Category> categoriesList) {
        searchScope.clear();
        searchScope.addAll(categoriesList);
        updateSearchScope();
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Returning false leaves typing to SearchView's default handling; nothing is searched per
        // keystroke.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String inputText)
    {
        // A false return lets SearchView run its default submit action after the toast.
        if(inputText.isEmpty()) {
            Toast.makeText(this, "\u062a\u0644\u0627\u0634 \u06a9\u06d2 \u0627\u0644\u0641\u0627\u0638 \u062f\u0627\u062e\u0644 \u06a9\u0631\u06cc\u06ba", Toast.LENGTH_SHORT).show();
            return false;
        }
        if(searchScope.size() == 0) {
            Toast.makeText(this, "\u062a\u0644\u0627\u0634 \u06a9\u0627 \u062f\u0627\u0626\u0631\u06c1 \u06a9\u0627\u0631 \u0645\u0646\u062a\u062e\u0628 \u06a9\u0631\u06cc\u06ba", Toast.LENGTH_SHORT).show();
            return false;
        }
        Intent searchIntent = new Intent(this, SearchResultListActivity.class);
        SearchOptions searchOptions = new SearchOptions();
        searchOptions.setSearchType(getSearchType());
        searchOptions.setSearchMatch(getSearchMatch());
        searchOptions.setIgnoreChars(getIgnoreMatch());
        searchOptions.setWholeWords(getWholeWords());
        // Trims the query and collapses whitespace runs, so "  a   b " becomes "a b".
        searchOptions.setSearchText(inputText.trim().replaceAll("\\s+", " "));
        searchOptions.setSearchScope(searchScope);
        searchIntent.putExtra(Constants.SEARCH_OPTIONS, searchOptions);
        startActivity(searchIntent);

        return true;
    }

    private boolean getIgnoreMatch() {
        CheckBox chkIgnoreChars = (CheckBox) findViewById(R.id.chk_ignore_chars);
        return chkIgnoreChars.isChecked();
    }

    private boolean getWholeWords() {
        CheckBox chkWholeWords = (CheckBox) findViewById(R.id.chk_whole_words);
        return chkWholeWords.isChecked();
    }

    private SearchType getSearchType() {
        RadioButton rdoIndex = (RadioButton) findViewById(R.id.rdo_index);
        // Only the index radio selects a titles-only search; any other state searches the complete
        // book.
        return rdoIndex.isChecked() ? SearchType.OnlyTitles : SearchType.CompleteBook;
    }

    private SearchMatch getSearchMatch() {
        RadioButton rdoFullMatch = (RadioButton) findViewById(R.id.rdo_fullmatch);
        RadioButton rdoOrderMatch = (RadioButton) findViewById(R.id.rdo_order_match);
        // AllWords is the default when none of the three radios below is checked; the if-chain
        // gives AnyWord precedence, then FullMatch, then OrderMatch.
        SearchMatch searchMatch = SearchMatch.AllWords;
        RadioButton rdoAnyWord = (RadioButton) findViewById(R.id.rdo_anyword);
        if (rdoAnyWord.isChecked()) {
            searchMatch = SearchMatch.AnyWord;
        } else if (rdoFullMatch.isChecked()) {
            searchMatch = SearchMatch.FullMatch;
        } else if (rdoOrderMatch.isChecked()) {
            searchMatch = SearchMatch.OrderMatch;
        }
        return searchMatch;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_general_search, menu);

        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.search));
        // This connects the submit action to onQueryTextSubmit.
        searchView.setOnQueryTextListener(this);

        return true;
    }
}
