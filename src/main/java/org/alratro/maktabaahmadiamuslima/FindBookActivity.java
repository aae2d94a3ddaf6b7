/*
 * Searches books by name from the action bar SearchView. The list and its adapter are not set
 * until the first submitted query, when onQueryTextSubmit loads matches from DBHelper, attaches a
 * new BookInfoAdapter and registers the list for context menus. Long-pressing a result offers the
 * PDF or unicode viewer, both opening at page 1, while the shared menu's delete and search entries
 * are hidden. Typing without submitting does nothing, and Back simply finishes the activity.
 */
package org.alratro.maktabaahmadiamuslima;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import java.util.ArrayList;
import java.util.Locale;

import org.alratro.maktabaahmadiamuslima.adapter.BookInfoAdapter;
import org.alratro.maktabaahmadiamuslima.db.DBHelper;
import org.alratro.maktabaahmadiamuslima.model.Book;

public class FindBookActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {

	private ListView listView;
	private BookInfoAdapter bookAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		MaktabaUtils.applyTheme(this);
		super.onCreate(savedInstanceState);
		MaktabaUtils.setLocale(this);
		setContentView(R.layout.activity_find_book);

		MaktabaUtils.customizeActionBar(getSupportActionBar(), this, getString(R.string.action_book_find).toUpperCase(Locale.getDefault()));
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		getMenuInflater().inflate(R.menu.menu_book_search, menu);

		// This activity listens to the SearchView, so a submitted query reaches onQueryTextSubmit.
		SearchView sv = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.search));
		sv.setOnQueryTextListener(this);
		// Returning true makes the menu display.
		return true;
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// bookAdapter is set on the first submit, and the list is only registered for context
		// menus at that point, so it is already assigned when this runs.
		Book b = bookAdapter.getItem(info.position);
		if (b.getMJBT() == 1 || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			getMenuInflater().inflate(R.menu.menu_context_book_unicode, menu);
		}else{
			getMenuInflater().inflate(R.menu.menu_context_book_pdf, menu);
		}
		// The shared menu files include delete and search entries. This loop hides them by index
		// instead of removing them.
		for (int i=0; i<menu.size(); i++) {
			if (menu.getItem(i).getItemId() == R.id.menu_action_delete
					|| menu.getItem(i).getItemId() == R.id.menu_action_search) {
				menu.getItem(i).setVisible(false);
			}
		}
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			menu.removeItem(R.id.menu_unicode_viewer);
		}
		MaktabaUtils.applyFontForMenu(menu, getApplicationContext());
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		Book book = bookAdapter.getItem(info.position);
		
		switch (item.getItemId()) {
		case R.id.menu_pdf_viewer:
			// Search results have no stored page, so both viewers start at page 1.
			MaktabaUtils.openPDFActivity(FindBookActivity.this, book, 1);
			return true;
		case R.id.menu_unicode_viewer:
			MaktabaUtils.openUnicodeAcitivty(FindBookActivity.this, book, 1, null);
			return true;
		case R.id.menu_action_search:
			Intent intent = new Intent(this, SearchActivity.class);
			ArrayList<Book> books = new ArrayList<>();
			books.add(book);
			intent.putExtra(Constants.SEARCH_SCOPE, books);
			this.startActivity(intent);
			return true;
		default:
			return super.onContextItemSelected(item);
		}
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		DBHelper db = DBHelper.getInstance(getApplicationContext());
		// Each submit replaces the adapter with a new one built from the matching books, dropping
		// any earlier results.
		bookAdapter = new BookInfoAdapter(this, false, db.findBooksByName(query));

		listView = (ListView) findViewById(R.id.list_found_books);
		listView.setAdapter(bookAdapter);
		listView.setOnItemClickListener(bookAdapter);
		
		// findViewById returns the same ListView on every submit, so registering it again just
		// repeats the earlier registration.
		registerForContextMenu(listView);
		// Returning false lets the SearchView also carry out its default submit handling.
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Text changes do not filter the list; searching happens only on submit.
		return false;
	}

	@Override
	public void onBackPressed() {
		finish();
	}
}
