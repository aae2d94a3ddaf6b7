/*
 * Shows one Book passed in the starting intent: its name, author, publisher, page count and
 * description, with the name also used as the action bar title.
 */
package org.alratro.maktabaahmadiamuslima;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.alratro.maktabaahmadiamuslima.model.Book;

/**
 * Shows the information of the Book passed under Constants.BOOK.
 */
public class BookInfoActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        MaktabaUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        MaktabaUtils.setLocale(this);
        setContentView(R.layout.activity_book_info);

        // With no such extra this is null and the next line throws; an extra of another type fails
        // the cast.
        Book book = (Book) getIntent().getSerializableExtra(Constants.BOOK);
        ((TextView) findViewById(R.id.tv_book_name)).setText(book.getName());
        ((TextView) findViewById(R.id.tv_book_author)).setText(book.getAuthorName());
        ((TextView) findViewById(R.id.tv_book_publisher)).setText(book.getPublisherName());
        ((TextView) findViewById(R.id.tv_book_page)).setText(String.valueOf(book.getPageCount()));
        ((TextView) findViewById(R.id.tv_book_description)).setText(book.getDescription());

        MaktabaUtils.customizeActionBar(getSupportActionBar(), this, book.getName());
    }
}
