/*
 * Runs a full-text search over a set of books on the service's worker thread and streams results
 * back through a ResultReceiver carried in the starting intent. onHandleIntent reads the search
 * options and the receiver, then collectAllBooks expands the search scope into one flat book list.
 * search then opens each book whose file exists and sends a STATUS_RUNNING bundle after each one,
 * followed by a final STATUS_FINISHED bundle. The fields are reset at the start of each intent and
 * shared by the three methods for that run.
 */
package org.alratro.maktabaahmadiamuslima.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import java.util.ArrayList;
import java.util.List;

import org.alratro.maktabaahmadiamuslima.Constants;
import org.alratro.maktabaahmadiamuslima.MaktabaUtils;
import org.alratro.maktabaahmadiamuslima.db.BookReader;
import org.alratro.maktabaahmadiamuslima.db.DBHelper;
import org.alratro.maktabaahmadiamuslima.model.Book;
import org.alratro.maktabaahmadiamuslima.model.Category;
import org.alratro.maktabaahmadiamuslima.model.LibraryItem;
import org.alratro.maktabaahmadiamuslima.model.SearchResult;
import org.alratro.maktabaahmadiamuslima.model.SearchResultCollection;
import org.alratro.maktabaahmadiamuslima.search.SearchOptions;

public class SearchService extends IntentService {
    private SearchOptions options;
    private List<Book> bookList;
    private DBHelper dbHelper;

    public static final int STATUS_RUNNING = 0;
    public static final int STATUS_FINISHED = 1;
    public static final int STATUS_ERROR = 2;

    private ResultReceiver receiver;

    public SearchService() {
        super(SearchService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        options = (SearchOptions) intent.getSerializableExtra(Constants.SEARCH_OPTIONS);
        dbHelper = DBHelper.getInstance(getApplicationContext());
        receiver = intent.getParcelableExtra("reciever");
        // A new list for each intent, so books from an earlier request do not carry over.
        bookList = new ArrayList<Book>();

        // With no scope nothing is searched and no bundle is sent, not even STATUS_FINISHED.
        if (options.getSearchScope() != null) {
            for(LibraryItem item : options.getSearchScope()) {
                collectAllBooks(item);
            }
            search();
        }
    }

    /**
     * Walks a scope item depth-first: a category is expanded through the items fetched by its
     * category number, recursing into subcategories, and a book is appended directly, in the order
     * found.
     */
    private void collectAllBooks(LibraryItem item) {
        if(item instanceof Category) {
            List<LibraryItem> subItemList = dbHelper.getLibraryItems(((Category)item).getMJCN());
            for(LibraryItem subItem : subItemList) {
                if(subItem instanceof Category) {
                    collectAllBooks(subItem);
                } else {
                    bookList.add((Book)subItem);
                }
            }
        }

        if(item instanceof Book) {
            bookList.add((Book)item);
        }
    }

    private void search() {
        int totalBooks=0;
        BookReader reader;

        for(int i=0;i<bookList.size();i++) {
            Book book = bookList.get(i);
            // Books without a file on the device are skipped and send no progress bundle, so the
            // reported progress jumps past them.
            if(MaktabaUtils.getBookFile(book.getMJBN()) != null) {
                reader = new BookReader(getApplicationContext(),MaktabaUtils.getBookFilePath(book.getMJBN()));
                List<SearchResult> results = reader.search(options,book);

                // send result...
                SearchResultCollection collection = null;
                Bundle bundle = new Bundle();
                // Only books with at least one hit get a collection and count toward totalBooks;
                // the others still send progress.
                if (results.size() > 0) {
                    collection = new SearchResultCollection();
                    collection.setBookName(book.getName());
                    collection.setAuthorName(book.getAuthorName());
                    collection.setResults(results);
                    bundle.putSerializable(Constants.SEARCH_RESULTS, collection);
                    totalBooks += 1;
                }
                // Progress is the share of listed books passed so far: the second of 4 books gives
                // 2/4*100 = 50.
                bundle.putFloat(Constants.SEARCH_PROGRESS, (float)(i+1)/bookList.size()*100);
                bundle.putInt(Constants.TOTAL_BOOKS,totalBooks);
                receiver.send(STATUS_RUNNING,bundle);

                reader.close();
            }
        }


        // notify search is finished
        Bundle bundle = new Bundle();
        bundle.putFloat(Constants.SEARCH_PROGRESS,100F);
        bundle.putInt(Constants.TOTAL_BOOKS, totalBooks);
        receiver.send(STATUS_FINISHED,bundle);
    }
}
