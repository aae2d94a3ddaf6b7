/*
 * Shows a searchable list of books, taken either from the database for one library id or from a
 * shared constant list, and lets the user download one book by a tap or several through an
 * action-mode selection. Storage permission gates initComponent, which loads arrayList and wires
 * the adapter; typing in the search field swaps in a new adapter over a filtered list. Taps and
 * long-presses record indexes into arrayList in selectedItemPositions, a dialog confirms, and
 * downloadBooks hands that list to a background thread that starts one app download per book, then
 * resets the selection on the UI thread.
 */
package org.alratro.maktabaahmadiamuslima;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.alratro.maktabaahmadiamuslima.Utils.ThemeUtil;
import org.alratro.maktabaahmadiamuslima.Utils.Tools;
import org.alratro.maktabaahmadiamuslima.adapter.AdapterListBooks;
import org.alratro.maktabaahmadiamuslima.db.DBHelper;
import org.alratro.maktabaahmadiamuslima.model.Book;

/**
 * Overrides BaseActivity's isStoragePermissionGranted so that a granted permission leads straight
 * to initComponent.
 */
public class BooksActivity extends BaseActivity {

    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private AdapterListBooks mAdapter;
    /**
     * Library id from the intent; when it stays 0 the list comes from Constants.bookList instead
     * of the database.
     */
    int p_mjcn = 0;
    CardView search_bar;
    public EditText search;
    /**
     * The full book list; filtered lists hold the same Book objects, and every download looks
     * books up here by index.
     */
    List<Book> arrayList = new ArrayList<>();
    String p_maktaba_name;
    private ActionModeCallback actionModeCallback;
    /**
     * Null whenever no action mode is running, which is what enableActionMode checks before
     * starting one.
     */
    private ActionMode actionMode;
    /**
     * Bound to the checkbox of the most recently shown dialog, and read by downloadBooks on the UI
     * thread.
     */
    CheckBox checkBox;
    /**
     * Indexes into arrayList waiting for the dialog's answer; downloadBooks hands this list to the
     * thread and starts a new one.
     */
    List<Integer> selectedItemPositions = new ArrayList<>();
    List<Integer> downloadsQueue = new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ThemeUtil.setupThemeActivity(this, getWindow(), false);
        setContentView(R.layout.activity_books_lists_download);

        // Without the bundle, p_mjcn stays 0 and the title is null, so the constant list is shown.
        Bundle data = getIntent().getBundleExtra("data");
        if (data != null){

            p_mjcn = data.getInt("P_mjcn");
            p_maktaba_name = data.getString("p_maktaba_name");
        }


        search = findViewById(R.id.search);
        // Runs after the bundle is read because it sets the toolbar title from p_maktaba_name.
        initToolbar();
        search_bar = findViewById(R.id.search_bar);
        ActionBar actionBar = Objects.requireNonNull(getSupportActionBar());
        actionBar.hide();
        // The result is ignored; initComponent runs here when permission is already held,
        // otherwise from onRequestPermissionsResult.
        isStoragePermissionGranted();
        addTextListener();
    }

    public void addTextListener() {
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence query, int start, int before, int count) {
                // Only the query is lowercased, and contains does a substring test, so query "ab"
                // keeps a book named "Kitab".
                query = query.toString().toLowerCase();

                final List<Book> filteredList = new ArrayList<>();

                for (int i = 0; i < arrayList.size(); i++) {
                    final String authorName = arrayList.get(i).getAuthorName();
                    if (arrayList.get(i).getName().contains(query) || authorName.contains(query)) {

                        filteredList.add(arrayList.get(i));
                    }
                }

                // A new adapter over filteredList replaces the old one on every change, together
                // with its click listener, so pos in these callbacks is a position in
                // filteredList, not in arrayList.
                recyclerView.setLayoutManager(new LinearLayoutManager(BooksActivity.this));
                mAdapter = new AdapterListBooks(BooksActivity.this, filteredList);
                recyclerView.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
                mAdapter.setOnClickListener(new AdapterListBooks.OnClickListener() {
                    @Override
                    public void onItemClick(View v, Book obj, int pos) {

                        if (BooksActivity.this.mAdapter.getSelectedItemCount() > 0) {
                            // The toggled book is recorded or taken out again by its index in
                            // arrayList, as the long-press records it.
                            int index = arrayList.indexOf(filteredList.get(pos));
                            if (!selectedItemPositions.remove((Integer) index)) selectedItemPositions.add(index);
                            BooksActivity.this.enableActionMode(pos);
                        } else {

                            // The tapped book's arrayList index is queued before the dialog opens;
                            // answering No pops this last entry again.
                            Book objBook= filteredList.get(pos);
                            int index = arrayList.indexOf(objBook);
                            selectedItemPositions.add(index);
                            downloadsQueue.add(index);
                            showDownloadDialog(1);

                        }
                    }
                    @Override
                    public void onItemLongClick(View v, Book obj, int pos) {
                        Book objBook= filteredList.get(pos);
                        int index = arrayList.indexOf(objBook);

                        // A long-press on a selected book deselects it, so its index goes again.
                        if (!selectedItemPositions.remove((Integer) index)) selectedItemPositions.add(index);
                        enableActionMode(pos);
                    }
                });

                // A fresh callback is made per text change, and enableActionMode uses whichever is
                // current.
                actionModeCallback = new ActionModeCallback();

            }
        });
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView title = (TextView) toolbar.findViewById(R.id.title);
        title.setText(p_maktaba_name);
        ImageView btn_back = toolbar.findViewById(R.id.back_button);
        btn_back.setOnClickListener(view -> finish());
        Tools.setSystemBarColor(this);
    }

    @Override
    public boolean isStoragePermissionGranted() {
        // Below API 23 storage permission is granted at install, so the list loads at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                initComponent();
                return true;
            } else {
                // The answer arrives in onRequestPermissionsResult, which acts on the first result
                // without checking this request code.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else {
            initComponent();
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result, as when the request is cancelled, counts as a denial: the activity
        // shows a toast and closes.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            initComponent();
        } else {
            Toast.makeText(this, R.string.permission_not_found, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    private void initComponent() {
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);

        // Hides the soft keyboard only when some view holds focus, since its window token is
        // needed.
        if (getCurrentFocus() != null)
        {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }

        // Load Books list

        if (p_mjcn != 0)
        {
            // An empty result means nothing is left to download; finish only schedules closing, so
            // the adapter below is still set up.
            arrayList = getBooks(p_mjcn);
            if (arrayList.size() < 1) {
                Toast.makeText(this, R.string.all_books_downloaded, Toast.LENGTH_LONG).show();
                finish();
            }
            else {
                Toast.makeText(this, R.string.press_long_multiple_download, Toast.LENGTH_SHORT).show();
            }
        }
        else
        {
            // arrayList becomes the very list object held in Constants.bookList, not a copy.
            arrayList = Constants.bookList;
            Toast.makeText(this, R.string.press_long_multiple_download, Toast.LENGTH_SHORT).show();
        }
        //set data and list adapter

        mAdapter = new AdapterListBooks(this, arrayList);
        recyclerView.setAdapter(mAdapter);

        mAdapter.setOnClickListener(new AdapterListBooks.OnClickListener() {
            @Override
            public void onItemClick(View view, Book obj, int pos) {

                // In this unfiltered list pos equals the arrayList index; while selecting, only
                // the adapter's marks change and selectedItemPositions stays empty, so
                // downloadBooks(0) reads the adapter's selected items.
                if (mAdapter.getSelectedItemCount() > 0) {
                    enableActionMode(pos);
                } else {
                    selectedItemPositions.add(pos);
                    downloadsQueue.add(pos);
                    showDownloadDialog(1);
                }
            }

            @Override
            public void onItemLongClick(View view, Book obj, int pos) {
                enableActionMode(pos);
            }
        });

        actionModeCallback = new ActionModeCallback();
    }

    /**
     * Type 1 is a single tap with its position already queued, which No takes out again; type 0 is
     * the action-mode download.
     * checkBox is rebound to the new dialog each time.
     */
    public void showDownloadDialog(int type) {

        View subView = View.inflate(this, R.layout.dialog_alert_download, null);
        checkBox = subView.findViewById(R.id.checkbox);
        checkBox.setText(R.string.download_pdf_also);
        AlertDialog alertDialog = new AlertDialog.Builder(BooksActivity.this)
                .setMessage(R.string.download_question)
                .setView(subView)
                .setCancelable(false)
                .setPositiveButton(R.string.yes, (dialogInterface, i) -> downloadBooks(type))
                .setNegativeButton(R.string.no, (dialogInterface, i) -> {
                    // Drops the index the single tap just added, so a declined book is not carried
                    // into the next download.
                    if (type == 1) selectedItemPositions.remove(selectedItemPositions.size() - 1);
                })
                .create();

        // Fonts are set in the show listener, once the dialog's buttons and message view exist.
        alertDialog.setOnShowListener(dialog -> {
            Typeface face = MaktabaUtils.getUrduFont(getApplicationContext());

            // Positive Button
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(face);
            // Negative Button
            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(face);
            // Message
            ((TextView) alertDialog.findViewById(android.R.id.message)).setTypeface(face);
        });

        alertDialog.show();
    }

    /**
     * Only the first call starts action mode; each call toggles the mark at position in the
     * current adapter.
     */
    public void enableActionMode(int position) {
        if (actionMode == null) {
            actionMode = startSupportActionMode(actionModeCallback);
        }
        toggleSelection(position);
    }

    private void toggleSelection(int position) {
        mAdapter.toggleSelection(position);
        int count = mAdapter.getSelectedItemCount();

        // A count of 0 finishes the mode, which runs onDestroyActionMode and clears
        // selectedItemPositions and actionMode.
        if (count == 0) {
            actionMode.finish();
        } else {
            actionMode.setTitle(String.valueOf(count));
            actionMode.invalidate();
        }
    }

    public void downloadBooks(int type)
    {
        // An empty list for type 0 means the unfiltered flow, where picks live only in the
        // adapter; the filtered flow has already filled the list with arrayList indexes.
        if (type == 0 && selectedItemPositions.size() < 1)
        {
            selectedItemPositions = mAdapter.getSelectedItems();
        }

        // Each download thread walks its own list and checkbox state; the next tap or selection
        // starts a new list.
        List<Integer> positions = selectedItemPositions;
        selectedItemPositions = new ArrayList<>();
        // The checkbox is read here on the UI thread, before the worker starts.
        boolean isPDFChecked = checkBox.isChecked();
        Thread thread = new Thread(() -> {
            try {
                startDownload(positions, isPDFChecked);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        });
        thread.start();

    }

    public void startDownload(List<Integer> positions, boolean isPDFChecked) throws InterruptedException {


        // Walks the list from last to first: positions [4, 1, 7] start books 7, then 1, then 4.
        for (int i = positions.size()-1; i >= 0; i--) {
            Book selectedBook = arrayList.get(positions.get(i));
            DBHelper dbHelper = DBHelper.getInstance(getApplicationContext());
            String query = String.valueOf(selectedBook.getMJBN())+".mjbz";
            // The id is looked up under the book's number plus ".mjbz", so book number 12 uses key
            // "12.mjbz".
            long download_id = dbHelper.getDownloadId("UnicodeIds", query);
            selectedBook.setDownloadID(download_id);

            Book book = new Book();
            MaktabaAhmadiaMuslimaApp app = (MaktabaAhmadiaMuslimaApp) getApplication();
            selectedBook.setAddBook(false);
            // book is copied before the PDF branch runs, so it keeps addBook false and the .mjbz
            // download id.
            MaktabaUtils.factoryBookObjectCopier(book, selectedBook);

            if (!isPDFChecked) {
                Uri mJBZ_link = Uri.parse("https://cdn.books.example/mobile-books/books/mjbz/" + book.getMJBN() + ".mjbz");
                // Saved in the first data root path as the book number plus ".mjbz".
                Uri destination = Uri.parse("file://" + MaktabaUtils.getDataRootPaths(this).get(0) + File.separator + book.getMJBN() + ".mjbz");
                app.downloadFile(mJBZ_link, book, destination, book.getMJBN() + ".mjbz", "Downloading ");
            }
            else
            {
                // A book with an empty PDF name falls back to the .mjbz download below.
                if (!selectedBook.getPdf().equalsIgnoreCase(""))
                {
                    // This is the same object as selectedBook, so the PDF download id and addBook
                    // true are written onto selectedBook itself. pdfBook is copied after that and
                    // carries both.
                    Book book1 = arrayList.get(positions.get(i));
                    dbHelper = DBHelper.getInstance(getApplicationContext());
                    query = book1.getPdf();
                    download_id = dbHelper.getDownloadId("UnicodeIds", query);
                    book1.setDownloadID(download_id);
                    book1.setAddBook(true);

                    Book pdfBook = new Book();
                    MaktabaUtils.factoryBookObjectCopier(pdfBook, selectedBook);

                    Uri pdf = Uri.parse("https://cdn.books.example/mobile-books/books/pdf-zip/" + book1.getPdf() + ".zip");
                    Uri pdfDestination = Uri.parse("file://" + MaktabaUtils.getDataRootPaths(this).get(0) + File.separator + book.getPdf() + ".zip");
                    app.downloadFile(pdf, pdfBook, pdfDestination, book.getPdf(), "Downloading ");
                    // With the pause below, each PDF book waits 4 seconds, so three PDF books take
                    // about 12 seconds; an interrupt here leaves the method, ending the loop and
                    // skipping the UI reset.
                    Thread.sleep(2000);
                }
                else
                {
                    // download mjbz file if PDF not available
                    Uri mJBZ_link = Uri.parse("https://cdn.books.example/mobile-books/books/mjbz/" + book.getMJBN()+".mjbz");
                    Uri destination = Uri.parse("file://"+MaktabaUtils.getDataRootPaths(this).get(0)+File.separator + book.getMJBN()+".mjbz");
                    app.downloadFile(mJBZ_link, book,  destination, book.getMJBN()+".mjbz", "Downloading ");
                }
            }
            try {
                // Spaces the downloads 2 seconds apart; an interrupt here is only printed and the
                // loop goes on.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }

        // positions is this download's own list; downloadBooks already gave selectedItemPositions
        // a new one.
        runOnUiThread(() -> {
            // Runs once every download has been handed to the app: ends any action mode and clears
            // the adapter's marks.
            if (actionMode != null) actionMode.finish();
            mAdapter.clearSelections();
            positions.clear();
            mAdapter.notifyDataSetChanged();
        });

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search_setting, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            finish();
        } else {
            // Any menu item other than Home only shows its title as a toast before the default
            // handling.
            Toast.makeText(getApplicationContext(), item.getTitle(), Toast.LENGTH_SHORT).show();
        }
        return super.onOptionsItemSelected(item);
    }

    private List<Book> getBooks(int maktaba_id) {

        ArrayList<Book> books = new ArrayList<>();
        DBHelper db = DBHelper.getInstance(getApplicationContext());
        // The helper fills books in place for the given library id.
        db.getCategoriesBooks(maktaba_id, books);

        return books;
    }
    /**
     * Drives the multi-select bar: its menu offers download, select all and unselect all, and
     * ending it resets every selection.
     */
    public class ActionModeCallback implements ActionMode.Callback {
        private ActionModeCallback() {
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.menu_delete, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // false tells the framework the menu was left unchanged.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            int itemId = item.getItemId();
            // Download opens the dialog in type 0; it is the only item that reports the click as
            // handled.
            if (itemId == R.id.action_download) {
                showDownloadDialog(0);
                return true;
            } else if (itemId == R.id.action_select_all) {
                // Select all marks items only in the adapter, so downloadBooks(0) takes them from
                // getSelectedItems when selectedItemPositions is empty.
                mAdapter.SelectAll();
                int count = mAdapter.getSelectedItemCount();
                actionMode.setTitle(String.valueOf(count));
                actionMode.invalidate();
            }
            else if (itemId == R.id.action_un_select_all) {
                mAdapter.clearSelections();
                // Finishing here leads to onDestroyActionMode, which clears selectedItemPositions
                // too.
                actionMode.finish();
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            mAdapter.clearSelections();
            selectedItemPositions.clear();
            // Cleared so the next enableActionMode starts a new action mode instead of reusing a
            // finished one.
            actionMode = null;
        }

    }


}
