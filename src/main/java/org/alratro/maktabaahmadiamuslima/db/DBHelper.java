/*
 * Wraps the app's SQLite database. onCreate builds the schema and seed rows from asset SQL
 * scripts, and onUpgrade runs one numbered script per version step. The same line-grouping script
 * runner also replays a downloaded SQL file when the sync list is refreshed. Query methods map
 * rows of the category, book, sync, recent, favorite and property tables into model objects, while
 * insert and delete methods keep those tables in step with book files on disk. One shared
 * instance, obtained through getInstance, holds a context and a writable handle opened in the
 * constructor; some methods use that cached handle and others call getReadableDatabase or
 * getWritableDatabase. Installing a book walks its category's parent chain through SyncCategory
 * and copies each ancestor with a positive number into Category.
 */
package org.alratro.maktabaahmadiamuslima.db;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.alratro.maktabaahmadiamuslima.MaktabaAhmadiaMuslimaApp;
import org.alratro.maktabaahmadiamuslima.MaktabaUtils;
import org.alratro.maktabaahmadiamuslima.R;
import org.alratro.maktabaahmadiamuslima.model.Author;
import org.alratro.maktabaahmadiamuslima.model.Book;
import org.alratro.maktabaahmadiamuslima.model.Category;
import org.alratro.maktabaahmadiamuslima.model.Favorite;
import org.alratro.maktabaahmadiamuslima.model.LibraryItem;
import org.alratro.maktabaahmadiamuslima.model.Publisher;

/**
 * SQLiteOpenHelper subclass that getInstance hands out as one shared object; nothing stops a
 * caller from also using the public constructor.
 */
public class DBHelper extends SQLiteOpenHelper implements Serializable
{


	/**
	 * Created lazily by getInstance and kept for the life of the process.
	 */
	private static DBHelper dbHelper;
	/**
	 * Source of the AssetManager for every script run, and the context on which
	 * updateSyncBookTable registers its receiver; getInstance always passes the application
	 * context.
	 */
	private final Context context;
	/**
	 * Opened in the constructor and reused directly by getSyncCategories, getDownloadedBooksCount,
	 * addDownloadedBook, getCategoriesBooks, getDownloadId and doesBookExistsAlready;
	 * deleteOtherBooks reassigns it.
	 */
	private SQLiteDatabase database;

	// Database Version
	public static final int	  DATABASE_VERSION	                 = 5;

	// Database Name
	public static final String	DATABASE_NAME	                     = "MaktabaAhmadiaMuslima.db";

	/**
	 * Paths are relative to the assets root and are opened through AssetManager by
	 * executeSQLScript.
	 */
	public static final String	INSERT_SCRIPT_AUTHORS	            = "sql" + File.separator + "InsertAhmadiAuthors.sql";
	public static final String	INSERT_SCRIPT_PUBLISHERS	        = "sql" + File.separator + "InsertAhmadiPublishers.sql";
	public static final String	INSERT_SCRIPT_SYNC_BOOKS	        = "sql" + File.separator + "InsertAhmadiSyncBooks.sql";
	public static final String	INSERT_SCRIPT_SYNC_CATEGORIES       = "sql" + File.separator + "InsertAhmadiSyncCategories.sql";
	public static final String	CREATE_SCRIPT_ONLY_TABLES           = "sql" + File.separator + "CreateOnlyTables.sql";
	public static final String	INSERT_SCRIPT_UNICODEIDS            = "sql" + File.separator + "UnicodeIds.sql";
	public static final String	INSERT_SCRIPT_PROPERTY	            = "sql" + File.separator + "Property.sql";
	/**
	 * Only a directory prefix: onUpgrade appends the target version and ".sql", so version 5 reads
	 * "sql/5.sql".
	 */
	public static final String	UPDATE_SCRIPT	                    = "sql" + File.separator;
	public static final String	DROP_SCRIPT	                        = "sql" + File.separator + "DropTables.sql";

	/**
	 * Written by updateSyncBookTable and read later inside its receiver, so a second call before
	 * the first download completes changes what the first receiver sees.
	 */
	private boolean isDefaulUpdateDB=true;

	/**
	 * Both the method and the nested blocks lock the DBHelper class, so concurrent first calls
	 * create exactly one instance, built on the application context.
	 */
	public static synchronized DBHelper getInstance(Context context)
	{
		synchronized (DBHelper.class) {
			synchronized (DBHelper.class) {
				if (dbHelper == null) {
					dbHelper = new DBHelper(context.getApplicationContext());
				}
			}
		}
		return dbHelper;
	}

	/**
	 * Opening the database here runs onCreate or onUpgrade inside the constructor, which is why
	 * the context field must be assigned first: both callbacks read the assets through it.
	 */
	public DBHelper(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
		this.database = getWritableDatabase();
	}

	/**
	 * Order matters: tables are created before any insert script runs. Each script swallows failed
	 * statements, so one bad line does not stop the remaining seed data.
	 */
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		executeSQLScript(CREATE_SCRIPT_ONLY_TABLES, db, context.getAssets());
		executeSQLScript(INSERT_SCRIPT_AUTHORS, db, context.getAssets());
		executeSQLScript(INSERT_SCRIPT_PUBLISHERS, db, context.getAssets());
		executeSQLScript(INSERT_SCRIPT_SYNC_BOOKS, db, context.getAssets());
		executeSQLScript(INSERT_SCRIPT_SYNC_CATEGORIES, db, context.getAssets());
		executeSQLScript(INSERT_SCRIPT_PROPERTY, db, context.getAssets());
		executeSQLScript(INSERT_SCRIPT_UNICODEIDS, db, context.getAssets());

	}

	/**
	 * Drops every table and rebuilds it with the author, publisher, sync book and sync category
	 * seed scripts; unlike onCreate it does not rerun the property and UnicodeIds scripts.
	 */
	public void deleteOtherBooks()
	{
		// Refreshes the cached handle before the scripts use it.
		database = getWritableDatabase();
		executeSQLScript(DROP_SCRIPT, database, context.getAssets());
		executeSQLScript(CREATE_SCRIPT_ONLY_TABLES, database, context.getAssets());
		executeSQLScript(INSERT_SCRIPT_AUTHORS, database, context.getAssets());
		executeSQLScript(INSERT_SCRIPT_PUBLISHERS, database, context.getAssets());
		executeSQLScript(INSERT_SCRIPT_SYNC_BOOKS, database, context.getAssets());
		executeSQLScript(INSERT_SCRIPT_SYNC_CATEGORIES, database, context.getAssets());
	}

	/**
	 * Drops and recreates the tables but loads no seed rows, leaving every table empty.
	 */
	public void addDeobandiBooksToDownloadList()
	{
		SQLiteDatabase db = getReadableDatabase();
		executeSQLScript(DROP_SCRIPT, db, context.getAssets());

		executeSQLScript(CREATE_SCRIPT_ONLY_TABLES, db, context.getAssets());
	}

	/**
	 * Starts a download through downloadCustomSyncBookDB and returns at once. The real work
	 * happens when DownloadManager broadcasts completion for that download ID: the downloaded SQL
	 * file in the temp directory is executed statement by statement against db, then deleted, and
	 * toasts report the start and the end. An empty dbName marks the default update; any other
	 * name also reloads the bundled author, publisher and sync scripts after the file has run.
	 */
	public void updateSyncBookTable(final Context toastContext, boolean isMajlisBooks, final String dbName)
	{

		final SQLiteDatabase db = getWritableDatabase();
		MaktabaAhmadiaMuslimaApp app = new MaktabaAhmadiaMuslimaApp();

		// An empty name selects the default sync database; the flag decides whether the bundled
		// scripts are replayed afterwards.
		isDefaulUpdateDB=dbName.equals("");

		final Long syncBookDBDownloadID = app.downloadCustomSyncBookDB(dbName);

		// ACTION_DOWNLOAD_COMPLETE is sent for every finished download, so the receiver must
		// filter by ID itself.
		context.registerReceiver(new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context ctxt, Intent intent)
			{
				long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

				// The boxed Long is unboxed for the comparison; completions of other downloads are
				// ignored and leave the receiver registered.
				if (downloadId == syncBookDBDownloadID) {
					// Unregistering first means one completion is processed once, even if later
					// broadcasts arrive.
					context.unregisterReceiver(this);
					Toast.makeText(toastContext, R.string.update_started, Toast.LENGTH_SHORT).show();
					// The temp directory plus the file name form a plain file path; parsing it as
					// a Uri and calling toString gives back the same string for FileInputStream.
					String urlPath = Settings.getInstance().getTempDir() + File.separator + dbName;
					Uri uri = Uri.parse(urlPath);
					String line = "";

					// Read as UTF-8 explicitly, while asset scripts in executeSQLScript use the
					// platform default charset.
					try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(uri.toString()), StandardCharsets.UTF_8))) {
						// Each outer pass runs one statement. A line not ending in ';' is joined
						// with the following lines until one ends in ';'. For example, "insert
						// into t values(1," followed by "2);" becomes "insert into t
						// values(1,<br/>2);".
						while ((line = br.readLine()) != null) {
							// group line if it is no complete sql statement
							if (!line.endsWith(";") && (!line.isEmpty())) {
								while (!line.endsWith(";")) {
									// Lines containing "start transaction" or "end transaction"
									// are not joined with what follows, so they are executed on
									// their own.
									if (line.contains("start transaction")) {
										break;
									} else if (line.contains("end transaction")) {
										break;
									}
									String next = br.readLine();
									// At end of file the partial statement gathered so far is
									// still executed once.
									if (next == null)
										break;
									line += "<br/>" + next;
								}
							}

							try {
								if (!line.isEmpty()) {
									// The "<br/>" joint is turned back into a CRLF so the
									// statement keeps its original line breaks; empty lines are
									// skipped.
									db.execSQL(line.replace("<br/>", "\r\n"));

								}
							} catch (Exception ex) {
								// A failing statement is dropped silently and the loop goes on
								// with the next one.
								ex.getMessage();
							}
						}

						// delete tmp db
						File file = new File(Settings.getInstance().getTempDir() + File.separator + dbName);
						// Reached only when the whole file was read without an IOException; on
						// such an exception the file stays and no "updated" toast is shown.
						if (file.exists())
							file.delete();
						Toast.makeText(toastContext, R.string.download_list_updated, Toast.LENGTH_SHORT).show();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// reload bundled authors, publishers and sync lists after a custom update
					if(!isDefaulUpdateDB){
						// These replays go through the cached database field rather than db, and
						// take the assets from the broadcast's context.
						executeSQLScript(INSERT_SCRIPT_AUTHORS, database, ctxt.getAssets());
						executeSQLScript(INSERT_SCRIPT_PUBLISHERS, database, ctxt.getAssets());
						executeSQLScript(INSERT_SCRIPT_SYNC_BOOKS, database, ctxt.getAssets());
						executeSQLScript(INSERT_SCRIPT_SYNC_CATEGORIES, database, ctxt.getAssets());
					}
				}
			}

		}, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}

	/**
	 * Runs an asset SQL script with the same grouping rules as the download receiver. A line not
	 * ending in ';' is joined with the following lines using a "<br/>" marker until one ends in
	 * ';', which becomes CRLF before execSQL. Example: "create table t (" then "id int);" runs as
	 * one two-line statement. A missing asset ends in a printed IOException and nothing runs.
	 */
	public void executeSQLScript(String fileName, SQLiteDatabase db, AssetManager aManager)
	{
		try (BufferedReader br = new BufferedReader(new InputStreamReader(aManager.open(fileName)))) {

			String line = "";
			while ((line = br.readLine()) != null) {
				// group line if it is no complete sql statement
				if (!line.endsWith(";") && (!line.isEmpty())) {
					while (!line.endsWith(";")) {
						// Transaction marker lines stop the joining so they run alone.
						if (line.contains("start transaction")) {
							break;
						} else if (line.contains("end transaction")) {
							break;
						}
						String next = br.readLine();
						// End of file mid-statement leaves the gathered text to be executed as is.
						if (next == null)
							break;
						line += "<br/>" + next;
					}
				}

				try {
					if (!line.isEmpty())
						db.execSQL(line.replace("<br/>", "\r\n"));
				} catch (Exception ex) {
					// Errors per statement are dropped, so one failing line does not stop the rest
					// of the script.
					ex.getMessage();
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs every intermediate step script in order. Example: upgrading from 3 to 5 pre-increments
	 * oldVersion to 4 and runs "sql/4.sql" then "sql/5.sql".
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		for (int i = ++oldVersion; i <= newVersion; ++i) {
			executeSQLScript(UPDATE_SCRIPT + i + ".sql", db, context.getAssets());
		}
	}

	/**
	 * Unlike getSyncCategory, a missing row gives a new Category with no setters applied rather
	 * than null.
	 */
	public Category getCategory(int mjcn)
	{
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("select  * from category where mjcn = " + mjcn, null);

		Category category = new Category();

		if (cursor.moveToFirst()) {
			category.setMJCN(cursor.getInt(cursor.getColumnIndexOrThrow("MJCN")));
			category.setName(cursor.getString(cursor.getColumnIndexOrThrow("Name")));
			category.setParentMJCN(cursor.getInt(cursor.getColumnIndexOrThrow("P_MJCN")));
			category.setSortKey(cursor.getInt(cursor.getColumnIndexOrThrow("SortKey")));
		}

		cursor.close();
		return category;
	}

	/**
	 * Returns null when SyncCategory has no row for mjcn; addBook and addDownloadedBook read
	 * getParentMJCN from this result.
	 */
	public Category getSyncCategory(int mjcn)
	{
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("select  * from SyncCategory where mjcn = " + mjcn, null);

		Category category = null;

		if (cursor.moveToFirst()) {
			category = new Category();
			category.setMJCN(cursor.getInt(cursor.getColumnIndexOrThrow("MJCN")));
			category.setName(cursor.getString(cursor.getColumnIndexOrThrow("Name")));
			category.setParentMJCN(cursor.getInt(cursor.getColumnIndexOrThrow("P_MJCN")));
			category.setSortKey(cursor.getInt(cursor.getColumnIndexOrThrow("SortKey")));
		}

		cursor.close();
		return category;
	}

	/**
	 * Children of one category for browsing: subcategories first in sort-key order, then its books
	 * in sort-key order.
	 */
	public List<LibraryItem> getLibraryItems(int parentMJCN)
	{
		List<LibraryItem> items = new ArrayList<>();

		List<Category> category = getCategories(parentMJCN);
		for (Category item : category) {
			items.add(item);
		}

		List<Book> books = getBooks(parentMJCN);
		for (Book item : books) {
			items.add(item);
		}

		return items;
	}

	/**
	 * Only installed categories that directly hold a book or are the parent of another category
	 * are listed, so a category with neither does not appear.
	 */
	public List<Category> getCategories(int parentMJCN)
	{
		List<Category> items = new ArrayList<>();

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(
				"select c.* from category c where (c.mjcn in (select mjcn from book) OR c.mjcn in (select p_mjcn from category)) and p_mjcn = "
						+ parentMJCN + " order by sortkey",
				null);
		if (cursor.moveToFirst()) {
			do {
				Category category = new Category();
				category.setMJCN(cursor.getInt(cursor.getColumnIndexOrThrow("MJCN")));
				category.setName(cursor.getString(cursor.getColumnIndexOrThrow("Name")));
				category.setParentMJCN(cursor.getInt(cursor.getColumnIndexOrThrow("P_MJCN")));
				category.setSortKey(cursor.getInt(cursor.getColumnIndexOrThrow("SortKey")));
				items.add(category);

			} while (cursor.moveToNext());
			cursor.close();
		} else {
			cursor.close();
		}
		return items;
	}

	/**
	 * Reads SyncCategory, the list of categories on offer, rather than the installed Category
	 * table, with no filter on content.
	 */
	public List<Category> getAllCategories(int parentMJCN)
	{
		List<Category> items = new ArrayList<>();

		SQLiteDatabase db = this.getReadableDatabase();
		// all categories (for every level)
		Cursor cursor = db.rawQuery("select * from SyncCategory where p_mjcn = " + parentMJCN + " order by sortkey",
				null);
		if (cursor.moveToFirst()) {
			do {
				Category category = new Category();
				category.setMJCN(cursor.getInt(cursor.getColumnIndexOrThrow("MJCN")));
				category.setName(cursor.getString(cursor.getColumnIndexOrThrow("Name")));
				category.setParentMJCN(cursor.getInt(cursor.getColumnIndexOrThrow("P_MJCN")));
				category.setSortKey(cursor.getInt(cursor.getColumnIndexOrThrow("SortKey")));
				items.add(category);

			} while (cursor.moveToNext());
			cursor.close();
		} else {
			cursor.close();
		}
		return items;
	}

	/**
	 * Same rows as getAllCategories, but without an order by clause, so SQLite returns them in no
	 * guaranteed order.
	 */
	public List<Category> getDownloadCategories(int parentMJCN)
	{
		List<Category> items = new ArrayList<>();

		SQLiteDatabase db = this.getReadableDatabase();
		// all categories (for every level)
		Cursor cursor = db.rawQuery("select  * from SyncCategory where p_mjcn = " + parentMJCN, null);
		if (cursor.moveToFirst()) {
			do {
				Category category = new Category();
				category.setMJCN(cursor.getInt(cursor.getColumnIndexOrThrow("MJCN")));
				category.setName(cursor.getString(cursor.getColumnIndexOrThrow("Name")));
				category.setParentMJCN(cursor.getInt(cursor.getColumnIndexOrThrow("P_MJCN")));
				category.setSortKey(cursor.getInt(cursor.getColumnIndexOrThrow("SortKey")));
				items.add(category);

			} while (cursor.moveToNext());
			cursor.close();
		} else {
			cursor.close();
		}
		return items;
	}

	/**
	 * Left joins keep books whose author or publisher row is missing; those names come back null.
	 */
	public List<Book> getBooks(int mjcn)
	{
		List<Book> items = new ArrayList<>();

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(
				"select b.*, a.Name as AuthorName, p.Name as PublisherName from book b left join author a on b.mjan = a.mjan left join Publisher p on b.mjpn = p.mjpn where b.mjcn = " + mjcn + " order by b.sortkey",
				null);

		if (cursor.moveToFirst()) {
			do {
				Book book = new Book();
				book.setMJBN(cursor.getInt(cursor.getColumnIndexOrThrow("MJBN")));
				book.setMJCN(cursor.getInt(cursor.getColumnIndexOrThrow("MJCN")));
				book.setMJAN(cursor.getInt(cursor.getColumnIndexOrThrow("MJAN")));
				book.setMJBT(cursor.getInt(cursor.getColumnIndexOrThrow("MJBT")));
				book.setMJPN(cursor.getInt(cursor.getColumnIndexOrThrow("MJPN")));
				book.setName(cursor.getString(cursor.getColumnIndexOrThrow("Name")));
				book.setVersion(cursor.getInt(cursor.getColumnIndexOrThrow("Version")));
				book.setPageCount(cursor.getInt(cursor.getColumnIndexOrThrow("PageCount")));
				book.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("Description")));
				book.setPdf(cursor.getString(cursor.getColumnIndexOrThrow("PDF")));
				book.setLang(cursor.getString(cursor.getColumnIndexOrThrow("Language")));
				book.setSortKey(cursor.getInt(cursor.getColumnIndexOrThrow("SortKey")));
				book.setAuthorName(cursor.getString(cursor.getColumnIndexOrThrow("AuthorName")));
				book.setPublisherName(cursor.getString(cursor.getColumnIndexOrThrow("PublisherName")));

				items.add(book);
			} while (cursor.moveToNext());
			cursor.close();
		} else {
			cursor.close();
		}

		return items;
	}

	/**
	 * GLOB matching is case-sensitive and uses '*' as its wildcard, so each term is wrapped as
	 * '*text*'. A book matches when its own, its author's or its publisher's name contains the
	 * text. The same search string, passed through MaktabaUtils.ignoreOrNot, is bound once for
	 * each of the three placeholders.
	 */
	public List<Book> findBooksByName(String searchText)
	{
		List<Book> items = new ArrayList<>();

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(
				"select b.*, a.Name as AuthorName, p.Name as PublisherName from book b left join author a on b.mjan = a.mjan left join Publisher p on b.mjpn = p.mjpn where b.name GLOB '*' || ? || '*'"
						+ " OR  a.Name GLOB '*' || ? || '*'"
						+ " OR p.Name GLOB '*' || ? || '*'"
						+ " order by b.name, a.name, p.name",
				new String[] {
						MaktabaUtils.ignoreOrNot(searchText, true),
						MaktabaUtils.ignoreOrNot(searchText, true),
						MaktabaUtils.ignoreOrNot(searchText, true) });

		if (cursor.moveToFirst()) {
			do {
				Book book = new Book();
				book.setMJBN(cursor.getInt(cursor.getColumnIndexOrThrow("MJBN")));
				book.setMJCN(cursor.getInt(cursor.getColumnIndexOrThrow("MJCN")));
				book.setMJAN(cursor.getInt(cursor.getColumnIndexOrThrow("MJAN")));
				book.setMJBT(cursor.getInt(cursor.getColumnIndexOrThrow("MJBT")));
				book.setName(cursor.getString(cursor.getColumnIndexOrThrow("Name")));
				book.setVersion(cursor.getInt(cursor.getColumnIndexOrThrow("Version")));
				book.setPageCount(cursor.getInt(cursor.getColumnIndexOrThrow("PageCount")));
				book.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("Description")));
				book.setPdf(cursor.getString(cursor.getColumnIndexOrThrow("PDF")));
				book.setLang(cursor.getString(cursor.getColumnIndexOrThrow("Language")));
				book.setSortKey(cursor.getInt(cursor.getColumnIndexOrThrow("SortKey")));
				book.setAuthorName(cursor.getString(cursor.getColumnIndexOrThrow("AuthorName")));
				book.setPublisherName(cursor.getString(cursor.getColumnIndexOrThrow("PublisherName")));

				items.add(book);
			} while (cursor.moveToNext());
			cursor.close();
		} else {
			cursor.close();
		}

		return items;
	}

	/**
	 * Deletes depth-first: every child category and book is removed before the category's own row.
	 * Books go through removeBook, so a book whose file cannot be found keeps its row.
	 */
	public void deleteItem(LibraryItem libraryItem, boolean deletePDF)
	{
		if (libraryItem instanceof Category) {
			Category category = (Category) libraryItem;
			List<LibraryItem> items = getLibraryItems(category.getMJCN());
			for (LibraryItem item : items) {
				if (item instanceof Category)
					deleteItem(item, deletePDF);
				else
					removeBook((Book) item, deletePDF);
			}

			deleteCategory(category);
		} else if (libraryItem instanceof Book) {
			removeBook((Book) libraryItem, deletePDF);
		}
	}

	/**
	 * True when at least one row was deleted.
	 */
	public boolean deleteCategory(Category category)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		int ret = db.delete("category", "mjcn=" + category.getMJCN(), null);

		return ret > 0;
	}

	public boolean deleteBook(Book book)
	{

		SQLiteDatabase db = this.getWritableDatabase();
		int ret = db.delete("book", "mjbn=" + book.getMJBN(), null);

		return ret > 0;
	}

	/**
	 * Does nothing at all when MaktabaUtils.getBookFile returns null; otherwise it deletes the
	 * book file, its "-journal" companion in the books directory, the PDF if asked, and finally
	 * the Book row.
	 */
	private void removeBook(Book book, boolean deletePDF)
	{
		File bookFile = MaktabaUtils.getBookFile(book.getMJBN());
		if (bookFile != null) {
			bookFile.delete();

			// The journal name is the book number plus EXT_BOOK plus "-journal", next to the book
			// file in the books directory.
			File file = new File(Settings.getInstance().getBooksDir(), book.getMJBN() + MaktabaUtils.EXT_BOOK + "-journal");
			if (file.exists())
				file.delete();

			if (deletePDF) {
				File pdfFile = MaktabaUtils.getPDFFile(book.getPdf());
				if (pdfFile != null && pdfFile.exists())
					pdfFile.delete();
			}

			deleteBook(book);
		}
	}

	/**
	 * Returns null when no installed book has this number.
	 */
	public Book findBookByMJBN(final int mjbn)
	{
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(
				"select b.*, a.Name as AuthorName, p.Name as PublisherName from book b left join author a on b.mjan = a.mjan left join Publisher p on b.mjpn = p.mjpn where b.mjbn = "
						+ mjbn,
				null);

		Book book = null;
		if (cursor.moveToFirst()) {
			book = new Book();
			book.setMJBN(cursor.getInt(cursor.getColumnIndexOrThrow("MJBN")));
			book.setMJCN(cursor.getInt(cursor.getColumnIndexOrThrow("MJCN")));
			book.setMJAN(cursor.getInt(cursor.getColumnIndexOrThrow("MJAN")));
			book.setMJBT(cursor.getInt(cursor.getColumnIndexOrThrow("MJBT")));
			book.setName(cursor.getString(cursor.getColumnIndexOrThrow("Name")));
			book.setVersion(cursor.getInt(cursor.getColumnIndexOrThrow("Version")));
			book.setPageCount(cursor.getInt(cursor.getColumnIndexOrThrow("PageCount")));
			book.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("Description")));
			book.setPdf(cursor.getString(cursor.getColumnIndexOrThrow("PDF")));
			book.setLang(cursor.getString(cursor.getColumnIndexOrThrow("Language")));
			book.setSortKey(cursor.getInt(cursor.getColumnIndexOrThrow("SortKey")));
			book.setAuthorName(cursor.getString(cursor.getColumnIndexOrThrow("AuthorName")));
			book.setPublisherName(cursor.getString(cursor.getColumnIndexOrThrow("PublisherName")));
		}
		cursor.close();
		return book;
	}

	/**
	 * Lists SyncBook rows that are not installed, or whose version is newer than the installed
	 * copy. For example, SyncBook version 3 against Book version 2 is listed, while equal versions
	 * are not.
	 */
	public List<Book> getAvailableBooks()
	{
		List<Book> items = new ArrayList<>();

		SQLiteDatabase db = this.getReadableDatabase();

		// all available books
		String newQuery = "select sb.*, a.Name as AuthorName from SyncBook sb left outer join Book b on sb.MJBN = b.MJBN left outer join Author a on sb.MJAN = a.MJAN where (b.MJBN is null OR sb.Version > b.Version) order by sb.MJCN, sb.SortKey";
		// Same as newQuery but restricted to MJBT values 1 and 3, and used only below Lollipop.
		String oldQuery = "select sb.*, a.Name as AuthorName from SyncBook sb left outer join Book b on sb.MJBN = b.MJBN left outer join Author a on sb.MJAN = a.MJAN where (b.MJBN is null OR sb.Version > b.Version) and sb.MJBT in (1, 3) order by sb.MJCN, sb.SortKey";

		Cursor cursor = db.rawQuery(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
				? oldQuery
				: newQuery, null);

		if (cursor.moveToFirst()) {
			do {
				Book book = new Book();
				book.setMJBN(cursor.getInt(cursor.getColumnIndexOrThrow("MJBN")));
				book.setMJCN(cursor.getInt(cursor.getColumnIndexOrThrow("MJCN")));
				book.setMJAN(cursor.getInt(cursor.getColumnIndexOrThrow("MJAN")));
				book.setMJBT(cursor.getInt(cursor.getColumnIndexOrThrow("MJBT")));
			    book.setMJPN(cursor.getInt(cursor.getColumnIndexOrThrow("MJPN")));
				book.setName(cursor.getString(cursor.getColumnIndexOrThrow("Name")));
				book.setVersion(cursor.getInt(cursor.getColumnIndexOrThrow("Version")));
				book.setPageCount(cursor.getInt(cursor.getColumnIndexOrThrow("PageCount")));
				book.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("Description")));
				book.setPdf(cursor.getString(cursor.getColumnIndexOrThrow("PDF")));
				book.setLang(cursor.getString(cursor.getColumnIndexOrThrow("Language")));
				book.setSortKey(cursor.getInt(cursor.getColumnIndexOrThrow("SortKey")));
				book.setAuthorName(cursor.getString(cursor.getColumnIndexOrThrow("AuthorName")));

				items.add(book);
			} while (cursor.moveToNext());
			cursor.close();
		} else {
			cursor.close();
		}

		return items;
	}

	/**
	 * Inner joins drop recent entries whose book or author row is missing; the newest entries come
	 * first by RecentBookID, each with its saved page number.
	 */
	public List<Book> getRecentBooks()
	{
		List<Book> items = new ArrayList<>();

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(
				"select b.*, r.pageno, a.Name as AuthorName from RecentBook r, Book b, Author a where b.mjbn = r.mjbn and a.mjan = b.mjan order by r.RecentBookID desc",
				null);

		if (cursor.moveToFirst()) {
			do {
				Book book = new Book();
				book.setMJBN(cursor.getInt(cursor.getColumnIndexOrThrow("MJBN")));
				book.setMJCN(cursor.getInt(cursor.getColumnIndexOrThrow("MJCN")));
				book.setMJAN(cursor.getInt(cursor.getColumnIndexOrThrow("MJAN")));
				book.setMJBT(cursor.getInt(cursor.getColumnIndexOrThrow("MJBT")));
				book.setName(cursor.getString(cursor.getColumnIndexOrThrow("Name")));
				book.setVersion(cursor.getInt(cursor.getColumnIndexOrThrow("Version")));
				book.setPageCount(cursor.getInt(cursor.getColumnIndexOrThrow("PageCount")));
				book.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("Description")));
				book.setPdf(cursor.getString(cursor.getColumnIndexOrThrow("PDF")));
				book.setLang(cursor.getString(cursor.getColumnIndexOrThrow("Language")));
				book.setSortKey(cursor.getInt(cursor.getColumnIndexOrThrow("SortKey")));
				book.setPageNo(cursor.getInt(cursor.getColumnIndexOrThrow("PageNo")));
				book.setAuthorName(cursor.getString(cursor.getColumnIndexOrThrow("AuthorName")));

				items.add(book);
			} while (cursor.moveToNext());
			cursor.close();
		} else {
			cursor.close();
		}

		return items;
	}

	/**
	 * Each favorite carries its book's Name from the join, and the newest come first by
	 * FavoriteID.
	 */
	public List<Favorite> getFavorites()
	{
		List<Favorite> items = new ArrayList<>();

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(
				"select b.Name, f.* from book b, favorite f where b.mjbn = f.mjbn order by f.FavoriteID desc",
				null);

		if (cursor.moveToFirst()) {
			do {
				Favorite favorite = new Favorite();
				favorite.setFavoriteID(cursor.getInt(cursor.getColumnIndexOrThrow("FavoriteID")));
				favorite.setMjbn(cursor.getInt(cursor.getColumnIndexOrThrow("MJBN")));
				favorite.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("Title")));
				favorite.setBookName(cursor.getString(cursor.getColumnIndexOrThrow("Name")));
				favorite.setPageNo(cursor.getInt(cursor.getColumnIndexOrThrow("PageNo")));

				items.add(favorite);
			} while (cursor.moveToNext());
			cursor.close();
		} else {
			cursor.close();
		}

		return items;
	}

	/**
	 * Loads every Property row into a map keyed by Key; if a key occurred twice, the later row
	 * read would overwrite the earlier one.
	 */
	public HashMap<String, String> readPreferences()
	{
		HashMap<String, String> props = new HashMap<>();
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from property", null);

		if (cursor.moveToFirst()) {
			do {
				props.put(cursor.getString(cursor.getColumnIndexOrThrow("Key")),
						cursor.getString(cursor.getColumnIndexOrThrow("Value")));
			} while (cursor.moveToNext());
			cursor.close();
		} else {
			cursor.close();
		}

		return props;
	}

	/**
	 * Deleting before inserting keeps one RecentBook row per book, carrying the latest page
	 * number.
	 */
	public void addRecentBook(Book book)
	{
		SQLiteDatabase db = this.getReadableDatabase();
		db.execSQL("delete from RecentBook where mjbn = " + book.getMJBN());
		db.execSQL("insert into RecentBook (mjbn, pageno) values(" + book.getMJBN() + "," + book.getPageNo() + ");");
	}

	/**
	 * Each call adds a new row, so the same page can be saved more than once; bindString throws
	 * IllegalArgumentException on a null title.
	 */
	public void addFavorite(Favorite favorite)
	{
		SQLiteStatement statement = this.getReadableDatabase()
				.compileStatement("insert into Favorite (mjbn, pageno, title) values(?, ?, ?)");
		statement.bindLong(1, favorite.getMjbn());
		statement.bindLong(2, favorite.getPageNo());
		statement.bindString(3, favorite.getTitle());
		statement.execute();
	}

	/**
	 * Insert-or-replace overwrites a row that conflicts on a unique key; any failure is only
	 * logged with the category's number and name.
	 */
	public void addSyncCategory(Category category)
	{
		try {
			SQLiteStatement statement = this.getReadableDatabase().compileStatement(
					"insert or replace into SyncCategory (mjcn, name, p_mjcn, sortkey) values(?, ?, ?, ?)");
			statement.bindLong(1, category.getMJCN());
			statement.bindString(2, category.getName());
			statement.bindLong(3, category.getParentMJCN());
			statement.bindLong(4, category.getSortKey());
			statement.execute();
		} catch (Exception ex) {
			Log.e("addSyncCategory", category.getMJCN() + ":" + category.getName());
		}
	}

	/**
	 * Appends children of mjcn, ordered by SortKey, to the caller's list with the header flag
	 * cleared, and returns that same list; it reads through the cached handle.
	 */
	public List<Category> getSyncCategories(int mjcn, List<Category> categories)
	{
		Cursor cursor = null;
		try {
			cursor = database.rawQuery("select * from SyncCategory where p_mjcn = " + mjcn + " Order by SortKey Asc",
					null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (cursor.moveToFirst()) {
			do {
				Category category = new Category();
				category.setMJCN(cursor.getInt(cursor.getColumnIndex("MJCN")));
				category.setName(cursor.getString(cursor.getColumnIndex("Name")));
				category.setParentMJCN(cursor.getInt(cursor.getColumnIndex("P_MJCN")));
				category.setSortKey(cursor.getInt(cursor.getColumnIndex("SortKey")));
				category.setHeader(false);
				categories.add(category);
			} while (cursor.moveToNext());
			cursor.close();
		} else {
			cursor.close();
		}

		return categories;
	}

	/**
	 * Copies a category into the installed Category table; failures are logged under the same tag
	 * as addSyncCategory and are not rethrown.
	 */
	public void addCategory(Category category)
	{
		try {
			SQLiteStatement statement = this.getReadableDatabase().compileStatement(
					"insert or replace into Category (mjcn, name, p_mjcn, sortkey) values(?, ?, ?, ?)");
			statement.bindLong(1, category.getMJCN());
			statement.bindString(2, category.getName());
			statement.bindLong(3, category.getParentMJCN());
			statement.bindLong(4, category.getSortKey());
			statement.execute();
		} catch (Exception ex) {
			Log.e("addSyncCategory", category.getMJCN() + ":" + category.getName());
		}
	}


	/**
	 * Insert-or-replace, so re-adding a publisher updates it; a null name or introduction makes
	 * bindString throw.
	 */
	public void addPublisher(Publisher publisher)
	{
		SQLiteStatement statement = this.getReadableDatabase().compileStatement(
				"insert or replace into publisher (mjpn, name, introduction) values(?, ?, ?)");
		statement.bindLong(1, publisher.getMjpn());
		statement.bindString(2, publisher.getName());
		statement.bindString(3, publisher.getIntroduction());
		statement.execute();
	}

	/**
	 * Same pattern as addPublisher for authors; null name or biography makes bindString throw.
	 */
	public void addAuthor(Author author)
	{
		SQLiteStatement statement = this.getReadableDatabase()
				.compileStatement("insert or replace into author (mjan, name, biography) values(?, ?, ?)");
		statement.bindLong(1, author.getMjan());
		statement.bindString(2, author.getName());
		statement.bindString(3, author.getBiography());
		statement.execute();
	}

	/**
	 * Insert-or-replace of the full offered-book row; every string field must be non-null for
	 * bindString.
	 */
	public void addSyncBook(Book book)
	{
		SQLiteStatement statement = this.getReadableDatabase().compileStatement(
				"insert or replace into syncbook (mjbn, mjan, mjcn, mjbt, mjpn, version, pagecount, sortkey, name, pdf, language, description) values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);");
		statement.bindLong(1, book.getMJBN());
		statement.bindLong(2, book.getMJAN());
		statement.bindLong(3, book.getMJCN());
		statement.bindLong(4, book.getMJBT());
		statement.bindLong(5, book.getMJPN());
		statement.bindLong(6, book.getVersion());
		statement.bindLong(7, book.getPageCount());
		statement.bindLong(8, book.getSortKey());
		statement.bindString(9, book.getName());
		statement.bindString(10, book.getPdf());
		statement.bindString(11, book.getLang());
		statement.bindString(12, book.getDescription());
		statement.execute();
	}

	public void removeSyncBook(int mjbn)
	{
		SQLiteStatement statement = this.getReadableDatabase().compileStatement("delete from syncbook where mjbn = ?;");
		statement.bindLong(1, mjbn);
		statement.execute();
	}

	/**
	 * True when the sync list still offers this book number, judged only by whether a SyncBook row
	 * exists.
	 */
	public boolean shouldAddBook(Book book)
	{
		Cursor cursor = this.getReadableDatabase()
				.rawQuery("select * from syncbook where mjbn = " + book.getMJBN(), null);
		boolean ret = cursor.moveToFirst();
		cursor.close();
		return ret;
	}

	/**
	 * Rewrites every installed field except version, keyed by mjbn; no row changes if the book is
	 * not installed.
	 */
	public void updateBook(Book book)
	{
		SQLiteStatement statement = this.getReadableDatabase().compileStatement(
				"update book set mjan = ?, mjcn = ?, mjbt = ?, mjpn = ?, pagecount = ?, sortkey = ?, name = ?, pdf = ?, language = ?, description = ? where mjbn = ?");
		statement.bindLong(1, book.getMJAN());
		statement.bindLong(2, book.getMJCN());
		statement.bindLong(3, book.getMJBT());
		statement.bindLong(4, book.getMJPN());
		statement.bindLong(5, book.getPageCount());
		statement.bindLong(6, book.getSortKey());
		statement.bindString(7, book.getName());
		statement.bindString(8, book.getPdf());
		statement.bindString(9, book.getLang());
		statement.bindString(10, book.getDescription());
		statement.bindLong(11, book.getMJBN());
		statement.execute();
	}

	public void addBook(Book book, List<Category> categories)
	{
		// once set, the pdf path is cut after its last backslash from then on
		int stripPdfPath = 0;
		// The loop climbs from the book's category through parent numbers until one is 0 or below;
		// a book whose MJCN is already 0 or below writes nothing at all. At each level the sync
		// category is copied into Category, and the book row is written again with
		// insert-or-replace, so the last pass decides what is stored.
		Category syncCategory;
		int newMjcn = book.getMJCN();
		while (newMjcn > 0) {
			syncCategory = getSyncCategory(newMjcn);
			// When a level is missing from SyncCategory, every category the caller passed is added
			// to it first, and the PDF path is stripped from then on.
			if (syncCategory == null && categories != null && categories.size() > 0) {
				for (Category category : categories) {
					this.addSyncCategory(category);
				}

				stripPdfPath = 1;
			}

			// Read again so a category added just above is picked up.
			syncCategory = getSyncCategory(newMjcn);
			this.addCategory(syncCategory);

			// Moves one level up; the loop ends once a parent number of 0 or below is reached.
			newMjcn = syncCategory.getParentMJCN();

			SQLiteStatement statement = this.getReadableDatabase().compileStatement(
					"insert or replace into book (mjbn, mjan, mjcn, mjbt, mjpn, version, pagecount, sortkey, name, pdf, language, description) values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);");
			statement.bindLong(1, book.getMJBN());
			statement.bindLong(2, book.getMJAN());
			statement.bindLong(3, book.getMJCN());
			statement.bindLong(4, book.getMJBT());
			statement.bindLong(5, book.getMJPN());
			statement.bindLong(6, book.getVersion());
			statement.bindLong(7, book.getPageCount());
			statement.bindLong(8, book.getSortKey());
			statement.bindString(9, book.getName());

			String pdf = book.getPdf();
			// A backslash after the first character also turns on stripping. Example:
			// "books\a.pdf" has last = 5, so "a.pdf" is stored; with no backslash, last is -1 and
			// substring(0) keeps the whole name.
			int last = pdf.lastIndexOf('\\');
			if (last > 0)
				stripPdfPath = 1;
			statement.bindString(10, stripPdfPath != 0 ? pdf.substring(last + 1) : pdf);
			statement.bindString(11, book.getLang());
			statement.bindString(12, book.getDescription());

			statement.execute();
		}
	}

	/**
	 * Key and value are bound as arguments; insert-or-replace overwrites an existing row that
	 * conflicts on a unique key.
	 */
	public void setPreference(String key, String value)
	{
		this.getReadableDatabase().execSQL(
				"insert or replace into Property (key, value) values(?, ?);", new Object[] { key, value });
	}

	/**
	 * Removes every recent-book entry; books and favorites stay.
	 */
	public void clearRecentBookHistory()
	{
		this.getReadableDatabase().execSQL("delete from RecentBook");
	}

	public void clearFavorites()
	{
		this.getReadableDatabase().execSQL("delete from Favorite");
	}

	/**
	 * Removes the recent entry of one book only.
	 */
	public void clearRecent(int mjbn)
	{
		this.getReadableDatabase().execSQL("delete from RecentBook where mjbn = " + mjbn);
	}

	/**
	 * Removes one favorite by its own ID, not by book number.
	 */
	public void clearFavorite(int favoriteId)
	{
		this.getReadableDatabase().execSQL("delete from favorite where FavoriteID = " + favoriteId);
	}

	/**
	 * Empties the RecentSearch table.
	 */
	public void clearSearchHistory()
	{
		this.getReadableDatabase().execSQL("delete from RecentSearch");
	}

	/**
	 * Counts installed books by loading every Book row into a cursor on the cached handle.
	 */
	public int getDownloadedBooksCount()
	{
		Cursor cursor = database.rawQuery("select  * from Book", null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}


	/**
	 * First copies the whole category chain from SyncCategory into Category, then inserts the book
	 * with a plain insert. Unlike addBook, the PDF path is stored exactly as given.
	 */
	public void addDownloadedBook(Book book)
	{
		int newMjcn = book.getMJCN();
		Category syncCategory;
		while (newMjcn > 0) {
			syncCategory = getSyncCategory(newMjcn);
			this.addCategory(syncCategory);

			newMjcn = syncCategory.getParentMJCN();
		}

		try {
			ContentValues values = new ContentValues();
			values.put("mjbn", book.getMJBN());
			values.put("mjan", book.getMJAN());
			values.put("mjcn", book.getMJCN());
			values.put("mjbt", book.getMJBT());
		    values.put("mjpn", book.getMJPN());
			values.put("version", book.getVersion());
			values.put("pagecount", book.getPageCount());
			values.put("sortkey", book.getSortKey());
			values.put("name", book.getName());
			values.put("pdf", book.getPdf());
			values.put("language", book.getLang());
			values.put("description", book.getDescription());

			// SQLiteDatabase.insert returns -1 on failure, for example a conflicting key, instead
			// of throwing, so such a failure does not reach the catch block.
			if (database.insert("book", null, values) != -1)
				System.out.print(0);
			else
				System.out.print(0);

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Recursively collects offered, not yet installed books under mjcn into the caller's list. A
	 * category with children in SyncCategory contributes only through those children, so its own
	 * SyncBook rows are not read. Example: if 10 has children 11 and 12 and neither has children,
	 * the result holds the uninstalled books of 11 and then those of 12.
	 */
	public void getCategoriesBooks(int mjcn, List<Book> books)
	{
		Cursor categoryChecker = database.rawQuery("SELECT * from SyncCategory where p_mjcn = " + mjcn, null);


		if (categoryChecker.getCount() > 0) {

			if (categoryChecker.moveToFirst()) {
				do {
					int childMjcn = categoryChecker.getInt(categoryChecker.getColumnIndex("MJCN"));
					getCategoriesBooks(childMjcn, books);
				} while (categoryChecker.moveToNext());
			}
		} else {
			String query = "select  b.*, a.name as AuthorName from SyncBook b left join author a on b.mjan = a.mjan where b.mjcn = " + mjcn;

			Cursor cursor = database.rawQuery(query, null);
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				do {
					int mJBNIndex =	cursor.getColumnIndex("MJBN");
					// Rows are skipped when MJBN is absent from the result or the book is already
					// in Book.
					if(mJBNIndex!=-1&&!doesBookExistsAlready(cursor.getInt(mJBNIndex))) {
						Book book = new Book();

						// The query selects no PublisherName, so the publisher is left out.
						setBook(book, cursor, false);

						books.add(book);
					}
				} while (cursor.moveToNext());
				cursor.close();
			} else
				cursor.close();
		}
		categoryChecker.close();
	}

	/**
	 * SELECT EXISTS always yields one row holding 0 or 1, so moveToFirst and getInt(0) are always
	 * valid; the handle is opened again if the field is null.
	 */
	private boolean doesBookExistsAlready(int mJBN)
	{
		if(database==null)
			database=this.getWritableDatabase();
		String checkExistQuery = "SELECT EXISTS (SELECT * FROM book WHERE mjbn='" + mJBN + "' LIMIT 1)";
		Cursor checkCursor = database.rawQuery(checkExistQuery, null);
		checkCursor.moveToFirst();
		boolean exists = (checkCursor.getInt(0) == 1 ? true : false);
		if (exists)
			checkCursor.close();
		else
			checkCursor.close();
		return exists;

	}

	/**
	 * Fills a book from the current cursor row; PublisherName is read only when the caller's query
	 * selected it.
	 */
	private void setBook(Book book, Cursor cursor, boolean withPublisher)
	{
		book.setMJBN(cursor.getInt(cursor.getColumnIndex("MJBN")));
		book.setMJCN(cursor.getInt(cursor.getColumnIndex("MJCN")));
		book.setMJAN(cursor.getInt(cursor.getColumnIndex("MJAN")));
		book.setMJBT(cursor.getInt(cursor.getColumnIndex("MJBT")));
		book.setMJPN(cursor.getInt(cursor.getColumnIndex("MJPN")));
		book.setName(cursor.getString(cursor.getColumnIndex("Name")));
		book.setVersion(cursor.getInt(cursor.getColumnIndex("Version")));
		book.setPageCount(cursor.getInt(cursor.getColumnIndex("PageCount")));
		book.setDescription(cursor.getString(cursor.getColumnIndex("Description")));
		book.setPdf(cursor.getString(cursor.getColumnIndex("PDF")));
		book.setLang(cursor.getString(cursor.getColumnIndex("Language")));
		book.setSortKey(cursor.getInt(cursor.getColumnIndex("SortKey")));
		book.setAuthorName(cursor.getString(cursor.getColumnIndex("AuthorName")));
		if (withPublisher)
			{book.setPublisherName(cursor.getString(cursor.getColumnIndex("PublisherName")));}
	}

	/**
	 * Returns url_id of the first row in the given table whose book_name matches, or 0 when none
	 * does; only book_name is bound, and the table name is put straight into the SQL.
	 */
	public long getDownloadId(String table,String book_name)
	{
		long id = 0;
		String query = "select url_id from " + table + " where book_name = ? limit 1" ;
		Cursor cursor = database.rawQuery(query, new String[] { book_name });
		if (cursor.moveToFirst()) {
			id = cursor.getLong(cursor.getColumnIndex("url_id"));
		}
		cursor.close();
		return id;
	}
}
