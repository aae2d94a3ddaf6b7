/*
 * Lets the user pick books from a filterable list and queue them for download. Two spinners and a
 * search box feed one filter string to DownloadAdapter: the search text, the index of the chosen
 * book type and the chosen category number. A change to any one of them refilters using the
 * current values of all three. The options menu selects or clears all entries. When storage and
 * download checks pass, it hands the adapter to the application and queues the listed books.
 */
package org.alratro.maktabaahmadiamuslima;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.alratro.maktabaahmadiamuslima.adapter.DownloadAdapter;
import org.alratro.maktabaahmadiamuslima.db.DBHelper;
import org.alratro.maktabaahmadiamuslima.db.Settings;
import org.alratro.maktabaahmadiamuslima.model.Book;
import org.alratro.maktabaahmadiamuslima.model.Category;

public class DownloadActivity extends AppCompatActivity {

    private ListView listView;
    private DownloadAdapter downloadAdapter;
    private int MJCN;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The theme is applied before super.onCreate so it is in effect when the window is
        // created.
        MaktabaUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        MaktabaUtils.setLocale(this);
        setContentView(R.layout.activity_download);

        MaktabaUtils.customizeActionBar(getSupportActionBar(), this,
                getString(R.string.action_download).toUpperCase(Locale.getDefault()));

        Spinner spinnerBooks = findViewById(R.id.sp_books_filter);
        // Starts at the same number given to the all-categories entry built below, so the first
        // filter covers every category until one is chosen.
        MJCN = 999999999;
        EditText editText = findViewById(R.id.tv_search);
        spinnerBooks.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Clears every selection before refiltering. For example, text "abc", type index 2
                // and category 5 give the filter "abc&2&5".
                downloadAdapter.selectUnSelect(false);
                // filter query: search text, book type index and category, joined by '&'
                downloadAdapter.getFilter().filter(editText.getText() + "&" + spinnerBooks.getSelectedItemPosition() + "&" + MJCN);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        editText.setTypeface(MaktabaUtils.getUrduFont(getApplicationContext()));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke refilters with the new text and the spinners' current values.
                downloadAdapter.getFilter().filter(editText.getText() + "&" + spinnerBooks.getSelectedItemPosition() + "&" + MJCN);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Eight type entries. Their position, not their label, is sent as the second part of the
        // filter, so reordering them changes what each choice filters.
        ArrayList<String> books = new ArrayList<>();
        books.add(getString(R.string.book_filter_all));
        books.add(getString(R.string.book_filter_unicode));
        books.add(getString(R.string.book_filter_pdf));
        books.add(getString(R.string.book_filter_unicode_and_pdf));
        books.add(getString(R.string.book_filter_index_and_pdf));
        books.add(getString(R.string.book_filter_text_and_pdf));
        books.add(getString(R.string.book_filter_unicode_index_pdf));
        books.add(getString(R.string.my_custom_books));

        MySpinnerAdapter spinnerAdapter = new MySpinnerAdapter(this, android.R.layout.simple_spinner_item, books);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerBooks.setAdapter(spinnerAdapter);

        // The categories returned for 0 follow the all-categories entry, so a spinner position is
        // also the index into categories.
        List<Category> moreCategory = new DBHelper(this).getAllCategories(0);
        List<Category> categories = new ArrayList<>();

        Category allCategoriesEntry = new Category();
        allCategoriesEntry.setMJCN(999999999);
        allCategoriesEntry.setName(getString(R.string.all_categories));
        categories.add(allCategoriesEntry);

        categories.addAll(moreCategory);
        Spinner spinnerCategories = findViewById(R.id.sp_category_filter);
        spinnerCategories.setAdapter(new MySpinnerAdapter2(this, android.R.layout.simple_spinner_item, categories));
        spinnerCategories.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The chosen category becomes the third part of the filter, then the list is
                // filtered again as for a type change.
                MJCN = categories.get(position).getMJCN();
                // Reuses the type spinner's listener to clear the selection and refilter. That
                // listener reads the spinners and text directly, so the arguments passed from this
                // spinner are not used.
                spinnerBooks.getOnItemSelectedListener().onItemSelected(parent, view, position, id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        initialize();
    }

    /**
     * Shows each category by its name in the Urdu font, both in the closed spinner and in its
     * drop-down rows.
     */
    private static class MySpinnerAdapter2 extends ArrayAdapter<Category> {
        private MySpinnerAdapter2(Context ctx, int txtViewResourceId, List<Category> objects) {
            super(ctx, txtViewResourceId, objects);
        }

        @Override
        public View getView(int position, View cnvtView, ViewGroup prnt) {
            return getCustomView(position, cnvtView, prnt);
        }

        @Override
        public View getDropDownView(int pos, View cnvtView, ViewGroup prnt) {
            TextView txtView = (TextView) super.getDropDownView(pos, cnvtView, prnt);
            txtView.setTypeface(MaktabaUtils.getUrduFont(getContext()));
            txtView.setText(getItem(pos).getName());
            return txtView;
        }

        private View getCustomView(int pos, View convertView, ViewGroup parent) {
            TextView txtView = (TextView) super.getView(pos, convertView, parent);
            txtView.setTypeface(MaktabaUtils.getUrduFont(getContext()));
            txtView.setText(getItem(pos).getName());
            return txtView;
        }
    }

    /**
     * Works like the category adapter but for plain strings. Only the typeface is changed; the
     * base adapter sets the text.
     */
    private static class MySpinnerAdapter extends ArrayAdapter<String> {
        private MySpinnerAdapter(Context ctx, int txtViewResourceId, List<String> objects) {
            super(ctx, txtViewResourceId, objects);
        }

        @Override
        public View getView(int position, View cnvtView, ViewGroup prnt) {
            return getCustomView(position, cnvtView, prnt);
        }

        @Override
        public View getDropDownView(int pos, View cnvtView, ViewGroup prnt) {
            TextView txtView = (TextView) super.getDropDownView(pos, cnvtView, prnt);
            txtView.setTypeface(MaktabaUtils.getUrduFont(getContext()));
            return txtView;
        }

        private View getCustomView(int pos, View convertView, ViewGroup parent) {
            TextView txtView = (TextView) super.getView(pos, convertView, parent);
            txtView.setTypeface(MaktabaUtils.getUrduFont(getContext()));
            return txtView;
        }
    }

    /**
     * The listeners set up in onCreate dereference downloadAdapter, which is only assigned here.
     */
    private void initialize() {

        DBHelper dbHelper = DBHelper.getInstance(getApplicationContext());

        downloadAdapter = new DownloadAdapter(this, dbHelper);
        listView = findViewById(R.id.list_download_books);
        listView.setAdapter(downloadAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_download, menu);
        MaktabaUtils.applyFontForMenu(menu, getApplicationContext());
        return true;
    }

    /**
     * Handled items still fall through to the superclass, whose return value is passed back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                break;

            case R.id.action_download:
                downloadSelected();
                break;

            case R.id.action_select_all:
                downloadAdapter.selectUnSelect(true);
                break;

            case R.id.action_un_select_all:
                downloadAdapter.selectUnSelect(false);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void downloadSelected() {

        // A missing storage folder shows a toast with its configured location from Settings and
        // queues nothing. canDownload is only asked when the folder exists.
        if (!MaktabaUtils.storageLocExists()) {
            Toast.makeText(this, getString(R.string.maktaba_folder_not_found) + Settings.getInstance().getStorageLocation(), Toast.LENGTH_LONG).show();
        } else if (MaktabaUtils.canDownload(getApplicationContext(), true)) {
            MaktabaAhmadiaMuslimaApp app = (MaktabaAhmadiaMuslimaApp) getApplication();
            // The application receives the adapter before queuing. Each book in the adapter's
            // items is then passed to downloadMJBX, and the item list is emptied afterwards.
            app.setDownloadAdapter(downloadAdapter);
            for (Book book : downloadAdapter.getItems()) {
                app.downloadMJBX(book);
            }
            downloadAdapter.getItems().clear();
        }
    }
}
