/*
 * Lists the user's saved favorites, loaded from DBHelper, and lets the user open one at its stored
 * page, delete it, search inside its book, or clear them all after confirming. The adapter and
 * database fields are set in initData, which runs in onCreate and again in every onResume, so the
 * list is rebuilt from the database each time the screen returns. Context-menu callbacks use the
 * long-pressed row's position to find the Favorite in the adapter, then look up its Book by mjbn.
 * The theme is applied before super.onCreate, and the locale is set before the layout is inflated.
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
import java.util.Locale;

import org.alratro.maktabaahmadiamuslima.adapter.FavoriteAdapter;
import org.alratro.maktabaahmadiamuslima.db.DBHelper;
import org.alratro.maktabaahmadiamuslima.model.Book;
import org.alratro.maktabaahmadiamuslima.model.Favorite;

public class FavoriteActivity extends AppCompatActivity {

	private ListView listView;
	private FavoriteAdapter itemsAdapter;
	private DBHelper db;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		MaktabaUtils.applyTheme(this);
		super.onCreate(savedInstanceState);
		MaktabaUtils.setLocale(this);
		// The recent-books layout is reused here, and initData looks up its list_recent_books
		// view.
		setContentView(R.layout.activity_recent_books);
		
		MaktabaUtils.customizeActionBar(getSupportActionBar(), this, getString(R.string.action_favorites).toUpperCase(Locale.getDefault()));

		initData();
		
		// This must run after initData, which is where listView is assigned; with a null view
		// there would be nothing to attach the context menu to.
		registerForContextMenu(listView);
	}
	
	/**
	 * Builds a new adapter from db.getFavorites() on every call, so rows removed only in memory
	 * are replaced by what the database holds. findViewById returns the same ListView each time,
	 * so the context-menu registration from onCreate still applies. The adapter is also the row
	 * click listener.
	 */
	private void initData(){
		db = DBHelper.getInstance(getApplicationContext());
		itemsAdapter = new FavoriteAdapter(this, db.getFavorites(), db);
		
		listView = (ListView) findViewById(R.id.list_recent_books);
		listView.setAdapter(itemsAdapter);
		listView.setOnItemClickListener(itemsAdapter);
	}
	
	/**
	 * On first launch this runs right after onCreate, so favorites are queried twice; on later
	 * returns it picks up changes made on other screens.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		initData();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_recent_books, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only action_remove is acted on, and every item still falls through to super.
		switch (item.getItemId()) {
		case R.id.action_remove:
			clearFavotires();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		// The cast works because the menu is registered on a ListView, which supplies
		// AdapterContextMenuInfo; its position indexes the adapter.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		Favorite item = itemsAdapter.getItem(info.position);
		Book b = db.findBookByMJBN(item.getMjbn());
		if (b.getMJBT() == 1 || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			getMenuInflater().inflate(R.menu.menu_context_book_unicode, menu);
		}else{
			getMenuInflater().inflate(R.menu.menu_context_book_pdf, menu);
		}
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			menu.removeItem(R.id.menu_unicode_viewer);
	    }
		MaktabaUtils.applyFontForMenu(menu, getApplicationContext());
	}
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		Favorite fav = itemsAdapter.getItem(info.position);
		Book book = db.findBookByMJBN(fav.getMjbn());
		// When no Book matches the favorite's mjbn, none of the actions below can run, so the item
		// is passed to super.
		if (book == null) {
			return super.onContextItemSelected(item);
		}
		switch (item.getItemId()) {
		case R.id.menu_pdf_viewer:
			// Favorites open at the favorite's stored page, not at page 1.
			MaktabaUtils.openPDFActivity(FavoriteActivity.this, book, fav.getPageNo());
			return true;
		case R.id.menu_unicode_viewer:
			MaktabaUtils.openUnicodeAcitivty(FavoriteActivity.this, book, fav.getPageNo(), null);
			return true;
		case R.id.menu_action_delete:
			// The row is removed from the database first and then from the adapter, so the list
			// updates without reloading every favorite.
			db.clearFavorite(fav.getFavoriteID());
			itemsAdapter.remove(fav);
			itemsAdapter.notifyDataSetChanged();
			return true;
		case R.id.menu_action_search:
			Intent intent = new Intent(this, SearchActivity.class);
			// The search scope is a list containing only this one book.
			ArrayList<Book> books = new ArrayList<>();
			books.add(book);
			intent.putExtra(Constants.SEARCH_SCOPE, books);
			this.startActivity(intent);
			return true;
		default:
			return super.onContextItemSelected(item);
		}
	}
	
	/**
	 * Shows a confirmation dialog. Only the OK button clears anything; the cancel listener is
	 * empty, so cancelling just closes the dialog.
	 */
	private void clearFavotires(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.clear_favorite_msg));
		builder.setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// After the database is cleared, the adapter is emptied directly, so the list
				// shows no rows without another query.
				db.clearFavorites();
				itemsAdapter.clear();
				itemsAdapter.notifyDataSetChanged();
			}
		});
		builder.setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		final AlertDialog alertDialog = builder.create();
		// Fonts are set in onShow because getButton and the message view are only available once
		// the dialog has been shown.
		alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				Typeface font = MaktabaUtils.getUrduFont(getApplicationContext());
				alertDialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).setTypeface(font);
				alertDialog.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).setTypeface(font);
				TextView tv = (TextView)alertDialog.findViewById(android.R.id.message);
				tv.setTypeface(font);
			}
		});
		alertDialog.show();
	}
}
