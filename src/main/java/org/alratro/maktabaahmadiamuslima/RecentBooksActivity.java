/*
 * Lists recently opened books from DBHelper in a ListView and lets the user open a book, search in
 * it, remove it from the list or clear the whole list. initData rebuilds the adapter from the
 * database on both onCreate and onResume, so coming back to the screen reloads the list. A long
 * press shows a context menu chosen per book; its actions use the adapter item at the pressed
 * position, and removals update the database before the adapter.
 */
package org.alratro.maktabaahmadiamuslima;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.alratro.maktabaahmadiamuslima.adapter.BookInfoAdapter;
import org.alratro.maktabaahmadiamuslima.db.DBHelper;
import org.alratro.maktabaahmadiamuslima.model.Book;
import org.alratro.maktabaahmadiamuslima.model.LibraryItem;

public class RecentBooksActivity extends AppCompatActivity {

    private List<LibraryItem> libraryItems;
    private BookInfoAdapter itemsAdapter;
    private ListView listView;
    private DBHelper db;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so it is in force when the views are created.
        MaktabaUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        MaktabaUtils.setLocale(this);
        setContentView(R.layout.activity_recent_books);
        MaktabaUtils.customizeActionBar(getSupportActionBar(), this, getString(R.string.action_recent_books).toUpperCase(Locale.getDefault()));
        this.initData();
        // Must follow initData, which assigns listView.
        registerForContextMenu(listView);
    }

    /**
     * Builds a new adapter on each call; the adapter also handles item clicks itself.
     */
    private void initData() {
        db = DBHelper.getInstance(getApplicationContext());
        itemsAdapter = new BookInfoAdapter(this, true, db.getRecentBooks());
        listView = findViewById(R.id.list_recent_books);
        listView.setAdapter(itemsAdapter);
        listView.setOnItemClickListener(itemsAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the recent books each time the screen returns, so books opened elsewhere show
        // up; on first start this runs right after onCreate's call.
        this.initData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_recent_books, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Other menu items go straight to the default handling.
        if (id == R.id.action_remove) {
            clearRecent();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = info.position;
        Book item = itemsAdapter.getItem(index);
        // The PDF menu is used when MJBT is not 1 and the API is 21 or higher; otherwise the
        // unicode menu is used. For example, MJBT 2 on API 19 gets the unicode menu, and its
        // viewer item is then removed below.
        if (item.getMJBT() != 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getMenuInflater().inflate(R.menu.menu_context_book_pdf, menu);
        } else {
            getMenuInflater().inflate(R.menu.menu_context_book_unicode, menu);
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            menu.removeItem(R.id.menu_unicode_viewer);
        }
        MaktabaUtils.applyFontForMenu(menu, getApplicationContext());
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int index = info.position;
        Book book = itemsAdapter.getItem(index);
        // Without a book at that position, the default handling runs.
        if (book == null) {
            return super.onContextItemSelected(item);
        }
        switch (item.getItemId()) {
            case R.id.menu_pdf_viewer:
                MaktabaUtils.openPDFActivity(RecentBooksActivity.this, book, book.getPageNo());
                return true;
            case R.id.menu_unicode_viewer:
                MaktabaUtils.openUnicodeAcitivty(RecentBooksActivity.this, book, book.getPageNo(), null);
                return true;
            case R.id.menu_action_delete:
                // Removes the database entry first, then the adapter item, so the list matches
                // what onResume would reload.
                db.clearRecent(book.getMJBN());
                itemsAdapter.remove(book);
                itemsAdapter.notifyDataSetChanged();
                return true;
            case R.id.menu_action_search:
                // The search scope is a one-book list, so the search covers only this book.
                Intent intent = new Intent(this, SearchActivity.class);
                ArrayList<Book> books = new ArrayList<>();
                books.add(book);
                intent.putExtra(Constants.SEARCH_SCOPE, books);
                startActivity(intent);
                return true;
            default:
                return super.onContextItemSelected(item);
        }

    }

    /**
     * Asks for confirmation; only OK clears the database history and the adapter, while Cancel
     * just closes the dialog.
     */
    private void clearRecent() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.clear_recent_book_msg));
        builder.setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        db.clearRecentBookHistory();
                        RecentBooksActivity.this.itemsAdapter.clear();
                        RecentBooksActivity.this.itemsAdapter.notifyDataSetChanged();
                    }
                }
        );
        builder.setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }
        );
        final AlertDialog alertDialog = builder.create();
        // The buttons and message view exist only once the dialog is shown, so the Urdu font is
        // applied in onShow.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Typeface appFont = MaktabaUtils.getUrduFont(getApplicationContext());
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(appFont);
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTypeface(appFont);
                TextView messageText = (TextView) alertDialog.findViewById(android.R.id.message);
                messageText.setTypeface(appFont);

            }
        });
        alertDialog.show();
    }
}
