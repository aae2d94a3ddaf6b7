/*
 * Shows a book's table of contents as a list. The Book arrives in the intent under Constants.BOOK
 * and a viewer name under Constants.BASE_VIEWER. A BookReader opened on the book's file feeds a
 * TOCAdapter, which serves both as the list adapter and as its item-click listener. Back first
 * asks the adapter to go up a level.
 */
package org.alratro.maktabaahmadiamuslima;

import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

import org.alratro.maktabaahmadiamuslima.adapter.TOCAdapter;
import org.alratro.maktabaahmadiamuslima.db.BookReader;
import org.alratro.maktabaahmadiamuslima.model.Book;

public class TOCActivity extends AppCompatActivity {

    public static TOCActivity activity;
    private ListView listView;
    private TOCAdapter itemsAdapter;
    private BookReader bookReader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        MaktabaUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        MaktabaUtils.setLocale(this);
        setContentView(R.layout.activity_toc);

        Book book = (Book) getIntent().getSerializableExtra(Constants.BOOK);
        bookReader = new BookReader(getApplicationContext(), MaktabaUtils.getBookFilePath(book.getMJBN()));
        itemsAdapter = new TOCAdapter(this, bookReader, book, (String) getIntent().getSerializableExtra(Constants.BASE_VIEWER));
        listView = (ListView) findViewById(R.id.list_toc);
        listView.setAdapter(itemsAdapter);
        listView.setOnItemClickListener(itemsAdapter);
        MaktabaUtils.customizeActionBar(getSupportActionBar(), this, getString(R.string.action_toc).toUpperCase(Locale.getDefault()));
        // The static field holds the most recently created instance so that other classes can
        // reach it.
        this.activity = this;
    }

    @Override
    public void onBackPressed() {
        // The activity closes only when the adapter reports that it could not go back.
        boolean wentUp = itemsAdapter.back();
        if (!wentUp) {
            finish();
        }
    }
}
