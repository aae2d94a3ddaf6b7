/*
 * Runs a search in the background and lists the hits, grouping them by book with a summary row
 * before each book's results. Results live in the SearchResultHolder singleton; the list adapter
 * and the action-bar title both read them from there. SearchOperation expands the scope's
 * categories into books, searches each available book file with BookReader, and posts rows and
 * progress to the UI thread. searchStatus is saved across recreation and decides whether onCreate
 * starts a fresh search or keeps the holder's rows. Pressing back during a running search asks for
 * confirmation before cancelling; otherwise it clears the results and leaves.
 */
package org.alratro.maktabaahmadiamuslima;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.alratro.maktabaahmadiamuslima.adapter.SearchResultListAdapter;
import org.alratro.maktabaahmadiamuslima.db.BookReader;
import org.alratro.maktabaahmadiamuslima.db.DBHelper;
import org.alratro.maktabaahmadiamuslima.db.Settings;
import org.alratro.maktabaahmadiamuslima.model.Book;
import org.alratro.maktabaahmadiamuslima.model.Category;
import org.alratro.maktabaahmadiamuslima.model.LibraryItem;
import org.alratro.maktabaahmadiamuslima.model.SearchResult;
import org.alratro.maktabaahmadiamuslima.model.SearchResultHolder;
import org.alratro.maktabaahmadiamuslima.model.SearchStatus;
import org.alratro.maktabaahmadiamuslima.search.SearchOptions;

public class SearchResultListActivity extends AppCompatActivity {

    /**
     * Built over the holder's result list; calling notifyDataSetChanged after rows are added to
     * the holder refreshes the view.
     */
    private SearchResultListAdapter itemsAdapter;
    private DBHelper dbHelper;
    private ListView listView;
    /**
     * Stays null until startSearch runs in this instance.
     */
    private SearchOperation searchOperation;
    /**
     * Percent of bookList processed (0 to 100); the worker thread writes it and a posted runnable
     * reads it.
     */
    private float progress = 0;
    /**
     * Counts books that produced at least one hit, which is also the number of summary rows.
     */
    private int foundBooks = 0;
    private SearchStatus searchStatus = SearchStatus.NOT_STARTED;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        MaktabaUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        MaktabaUtils.setLocale(this);
        setContentView(R.layout.activity_search_result_collection);

        // The status is RUNNING from startSearch until the task ends as COMPLETE, so a recreation
        // mid-search neither clears the results nor searches again; startSearch also locks the
        // orientation.
        if (savedInstanceState != null) {
            searchStatus = (SearchStatus) savedInstanceState.getSerializable(Constants.SEARCH_RUNNING);
        }

        dbHelper = DBHelper.getInstance(getApplicationContext());
        itemsAdapter = new SearchResultListAdapter(this, SearchResultHolder.getInstance().getResults());
        listView = (ListView) findViewById(R.id.list_search_result_collection);
        listView.setAdapter(itemsAdapter);
        listView.setOnItemClickListener(itemsAdapter);

        // Only a fresh start clears the holder and searches; RUNNING or COMPLETE keeps the rows
        // already held.
        if (searchStatus == SearchStatus.NOT_STARTED) {
            SearchResultHolder.getInstance().clearResults();
            startSearch();
        }

        // The per-row context menu is registered only on Lollipop and later.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            registerForContextMenu(listView);
        }

        MaktabaUtils.customizeActionBar(getSupportActionBar(), this, SearchResultHolder.getInstance().getTitle());
    }

    private void startSearch() {
        // Pins the current orientation; search() restores SENSOR when it finishes, and the stop
        // dialog restores it on cancel.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        searchStatus = SearchStatus.RUNNING;
        searchOperation = new SearchOperation();

        // The intent's SearchOptions becomes params[0] in doInBackground.
        searchOperation.execute((SearchOptions) getIntent().getSerializableExtra(Constants.SEARCH_OPTIONS));
    }

    @Override
    public void onBackPressed() {
        // While the task runs, back asks for confirmation instead of leaving.
        if (searchOperation != null && searchOperation.getStatus() == AsyncTask.Status.RUNNING) {
            stopSearch();
        } else {
            SearchResultHolder.getInstance().clearResults();
            super.onBackPressed();
        }
    }

    private void stopSearch() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(R.string.stop_running_search)
                .setCancelable(false)
                .setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // cancel(true) also interrupts the worker; the search loop stops at its
                        // next isCancelled check.
                        searchOperation.cancel(true);
                        // COMPLETE keeps a later onCreate from starting another search.
                        searchStatus = SearchStatus.COMPLETE;
                        SearchResultHolder.getInstance().clearResults();
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        finish();
                    }
                })
                .setNegativeButton(R.string.action_cancel, null)
                .create();

        // The dialog's buttons and message view exist only once it is shown, so fonts are applied
        // in the show listener.
        dialog.setOnShowListener((DialogInterface arg) -> {
            Typeface tf = MaktabaUtils.getUrduFont(getApplicationContext());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(tf);
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(tf);
            ((TextView) dialog.findViewById(android.R.id.message)).setTypeface(tf);
        });
        dialog.show();
    }

    /**
     * Below 100 the title shows the percent with two decimals, so 37.5 gives "[37.50]". At 100 it
     * shows the book count and the hit count, using the default locale's number format. The row
     * total includes one summary row per found book; for example, 2 books with 3 and 4 hits give 9
     * rows, and 9 - 2 = 7 hits.
     */
    public void showProgress(float progress, int books) {
        if (progress < 100) {
            SearchResultHolder.getInstance().setTitle(getString(R.string.action_search_result).toUpperCase(Locale.getDefault()) + "   [" + String.format("%.2f", progress) + "]");
        } else {
            // search is complete
            int itemsCount = SearchResultHolder.getInstance().getResults().size();
            SearchResultHolder.getInstance().setTitle(books + " \u06a9\u062a\u0628 \u0645\u06cc\u06ba " + (itemsCount - books) + " \u0646\u062a\u0627\u0626\u062c \u062d\u0627\u0635\u0644 \u06c1\u0648\u0626\u06d2");
        }
        MaktabaUtils.customizeActionBar(getSupportActionBar(), this, SearchResultHolder.getInstance().getTitle());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(Constants.SEARCH_RUNNING, searchStatus);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        SearchResult result = itemsAdapter.getItem(info.position);
        // For a book whose MJBT is not 1, the PDF menu is inflated, but only on Lollipop and
        // later.
        Book book = DBHelper.getInstance(getApplicationContext()).findBookByMJBN(result.getMJBN());
        if (book.getMJBT() != 1) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getMenuInflater().inflate(R.menu.menu_search_result_pdf, menu);
            }
        }
        // Hide certain menu options
        for(int i=0; i<menu.size(); i++) {
            if(menu.getItem(i).getItemId() == R.id.menu_action_delete) {
                menu.getItem(i).setVisible(false);
            } else if(menu.getItem(i).getItemId() == R.id.menu_action_search) {
                menu.getItem(i).setVisible(false);
            }
        }
        MaktabaUtils.applyFontForMenu(menu, getApplicationContext());
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        SearchResult searchResult = itemsAdapter.getItem(info.position);
        // Summary rows carry no page, so they fall back to the default handling.
        if (searchResult.isSummary()) {
            return super.onContextItemSelected(item);
        }

        Book book = DBHelper.getInstance(getApplicationContext()).findBookByMJBN(searchResult.getMJBN());
        if(book == null) {
            return super.onContextItemSelected(item);
        }
        switch (item.getItemId()) {
            case R.id.menu_pdf_viewer:
                MaktabaUtils.openPDFActivity(this, book, searchResult.getPageNo());
                return true;
            case R.id.menu_unicode_viewer:
                MaktabaUtils.openUnicodeAcitivty(this, book, searchResult.getPageNo(), searchResult.getSearchOptions());
                return true;
            case R.id.menu_action_search:
                // Opens a new search screen whose scope is just this book.
                Intent searchIntent = new Intent(this, SearchActivity.class);
                ArrayList<LibraryItem> searchScope = new ArrayList<>();
                searchScope.add(book);
                searchIntent.putExtra(Constants.SEARCH_SCOPE, searchScope);
                startActivity(searchIntent);
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    /**
     * Background search over the expanded scope; its String result is always "".
     */
    public class SearchOperation extends AsyncTask<SearchOptions, Integer, String> {

        private SearchOptions options;
        List<Book> bookList;

        private SearchOperation() {
        }

        @Override
        public String doInBackground(SearchOptions... params) {
            // Only the first SearchOptions is used; a null scope skips the search entirely.
            options = params[0];
            bookList = new ArrayList<>();
            if(options.getSearchScope() != null) {
                for (LibraryItem item : options.getSearchScope()) {
                    collectAllBooks(item);
                }
                search();
            }
            return "";
        }

        /**
         * Depth-first expansion of categories through getLibraryItems on each MJCN; any
         * non-category child is cast to Book. A book reached twice, for example listed directly
         * and also inside a chosen category, is added and searched twice.
         */
        private void collectAllBooks(LibraryItem entity) {
            if (entity instanceof Category) {
                List<LibraryItem> itemList = dbHelper.getLibraryItems(((Category) entity).getMJCN());
                for (LibraryItem item : itemList) {
                    if (item instanceof Category)
                        collectAllBooks(item);
                    else
                        bookList.add((Book) item);
                }
            }
            if (entity instanceof Book) {
                bookList.add((Book) entity);
            }
        }

        private void search() {
            int resultCount = 0;
            // Cancellation is checked before each book and again after each searched book.
            for (int i = 0; i < bookList.size() && !this.isCancelled(); i++) {
                Book book = bookList.get(i);

                // Skip books whose file is not available
                if(MaktabaUtils.getBookFile(book.getMJBN()) == null) {
                    // A skipped book also skips the progress update and the limit check for that
                    // pass.
                    continue;
                }

                // A null result means the BookReader call threw, so that book adds no rows and
                // also skips the progress update and the limit check.
                List<SearchResult> results = findInBook(MaktabaUtils.getBookFilePath(book.getMJBN()), book);
                if (results != null) {
                    // Numbering runs across books: 3 hits in the first book get 1 to 3, and 4 in
                    // the next get 4 to 7.
                    for (SearchResult result : results) {
                        resultCount++;
                        result.setCounter(resultCount);
                    }
                    if(results.size() > 0) {
                        final SearchResult summary = new SearchResult();
                        summary.setBookName(book.getName());
                        summary.setMjbn(book.getMJBN());
                        summary.setResultCount(results.size());
                        summary.setSummary(true);
                        // Rows are added on the UI thread because the adapter's list backs the
                        // ListView; the summary row goes in before that book's hits.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                SearchResultHolder.getInstance().getResults().add(summary);
                                SearchResultHolder.getInstance().addResults(results);
                                itemsAdapter.notifyDataSetChanged();
                            }
                        });
                        foundBooks += 1;
                    }
                    // For example, finishing index 1 of 4 books gives (2 / 4) * 100 = 50.
                    progress = ((float) (i + 1) / bookList.size()) * 100f;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showProgress(progress, foundBooks);
                        }
                    });

                    // The limit is checked only after a whole book, so the total can exceed it:
                    // with a maximum of 100, a book adding 30 hits at 90 ends the search at 120.
                    if (resultCount >= Settings.getInstance().getMaxResults()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(SearchResultListActivity.this, "\u062a\u0631\u062a\u06cc\u0628\u0627\u062a \u0645\u06cc\u06ba \u0645\u062a\u0639\u06cc\u0646 \u062a\u0644\u0627\u0634 \u06a9\u06d2 \u0646\u062a\u0627\u0626\u062c \u06a9\u06cc \u062d\u062f \u062a\u06a9 \u062a\u0644\u0627\u0634 \u0645\u06a9\u0645\u0644 \u06c1\u0648\u06af\u0626\u06cc", Toast.LENGTH_LONG).show();
                            }
                        });
                        break;
                    }

                    if (this.isCancelled()) {
                        break;
                    }
                }
            }
            // Reached after a normal end, a cancel or the result limit, and always on the worker
            // thread. Unless cancelled, the title shows the counts even when the limit or a
            // skipped last book ended the loop below 100.
            if (!this.isCancelled()) runOnUiThread(() -> showProgress(100, foundBooks));
            // Set on the worker thread once the loop ends, including after a cancel.
            searchStatus = SearchStatus.COMPLETE;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }

        /**
         * Opens a new BookReader per book; any exception from opening or searching returns null.
         */
        private List<SearchResult> findInBook(String filePath, Book book) {
            try {
                BookReader reader = new BookReader(getApplicationContext(), filePath);
                return reader.search(options, book);
            } catch (Exception ex) {
            }
            return null;
        }
    }
}
