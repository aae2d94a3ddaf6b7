/*
 * Pulls incremental changes from the library update service into the local database. Each sync
 * method reads a RowVersion high-water mark from Settings, requests only records past it, writes
 * each record through DBHelper and saves the largest RowVersion seen, so the next call resumes
 * from there. Requests are blocking HttpURLConnection GETs, so these methods must run off
 * Android's main thread. The methods are independent: each handles one entity type and catches its
 * own errors.
 */
package org.alratro.maktabaahmadiamuslima;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.alratro.maktabaahmadiamuslima.db.DBHelper;
import org.alratro.maktabaahmadiamuslima.db.Settings;
import org.alratro.maktabaahmadiamuslima.model.Author;
import org.alratro.maktabaahmadiamuslima.model.Book;
import org.alratro.maktabaahmadiamuslima.model.Category;
import org.alratro.maktabaahmadiamuslima.model.Publisher;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebServiceRequest{

    /**
     * Passed to Settings.getUpdateServiceUrl, whose result is the base that each relative path,
     * such as "book/100", is appended to.
     */
    private static final String URL = "https://library.example/winrest/update/";
    private DBHelper dbHelper;

    public WebServiceRequest(Context context) {
        this.dbHelper = DBHelper.getInstance(context);
    }

    /**
     * extraURL is appended as is, so callers pass a relative path such as "author/12" without a
     * leading slash.
     */
    public JSONObject getJSONObjectFromURL(String extraURL) throws IOException, JSONException {
        return getJsonData(Settings.getInstance().getUpdateServiceUrl(URL) + extraURL);
    }

    /**
     * Reads the whole body line by line, rejoins it with newlines and parses it as one JSON
     * object; an error status makes getInputStream throw IOException before anything is read. The
     * finally block closes the reader and connection even if reading fails, and parsing happens
     * only after both are closed.
     */
    public JSONObject getJsonData(String url) throws IOException, JSONException {

        URL u = new URL(url);
        HttpURLConnection urlConnection = (HttpURLConnection) u.openConnection();
        urlConnection.setRequestMethod("GET");
        // The read timeout is 10 s and the connect timeout 15 s; reaching either raises an
        // IOException to the caller.
        urlConnection.setReadTimeout(10000 /* milliseconds */);
        urlConnection.setConnectTimeout(15000 /* milliseconds */);
        urlConnection.connect();
        BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line +"\n");
            }
        } finally {
            reader.close();
            urlConnection.disconnect();
        }
        return new JSONObject(sb.toString());
    }

    /**
     * Applies deletions made on the server after the stored mark, removing matching local books
     * and their sync records. For example, with mark 40 and records at RowVersion 41 and 45, both
     * are processed and 45 is stored, so the next request is "deleted/45".
     */
    public void removeBooks() {
        int rowVersion;
        int maxDeleted = Settings.getInstance().getMaxDeleted();
        try {
            JSONArray jsonArray = getJSONObjectFromURL("deleted/" + maxDeleted).getJSONArray("GetDeletedResult");
            for (int i = 0; i < jsonArray.length(); ++i) {
                JSONObject rec = (JSONObject) jsonArray.get(i);
                int MJBN = rec.getInt("MJBN");
                rowVersion = rec.getInt("RowVersion");
                Book book = this.dbHelper.findBookByMJBN(MJBN);
                if (book != null) {
                    // Books that are not present locally are skipped here, but removeSyncBook
                    // below still runs for each record's MJBN.
                    this.dbHelper.deleteItem(book, true);
                }
                dbHelper.removeSyncBook(MJBN);
                if (maxDeleted < rowVersion) {
                    maxDeleted = rowVersion;
                }
            }
        } catch (Exception e) {
            // Any failure stops the loop. The mark saved below is the highest RowVersion processed
            // so far, so those earlier records are not requested again.
            Log.e("GetDeletedResult", e.toString());
        }
        Settings.getInstance().setMaxDeleted(maxDeleted);
    }

    /**
     * Stores each new or changed category through addSyncCategory while tracking the highest
     * RowVersion.
     */
    public void addNewCategories() {
        Category category;
        int maxCategory = Settings.getInstance().getMaxCategory();
        try {
            String url = "category/" + maxCategory;
            Log.i("SERVICE_URL", url);
            JSONArray jsonArray = getJSONObjectFromURL(url).getJSONArray("UpdatedCategoriesResult");
            Log.i("NEW_CATEGORIES", "" + jsonArray.length());
            for (int i = 0; i < jsonArray.length(); ++i) {
                JSONObject rec = (JSONObject) jsonArray.get(i);
                category = new Category();
                category.setMJCN(rec.getInt("MJCN"));
                category.setParentMJCN(rec.getInt("P_MJCN"));
                category.setName(rec.getString("Name"));
                category.setSortKey(rec.getInt("SortKey"));
                category.setRowVersion(rec.getInt("RowVersion"));

                // Here the mark is raised before the record is stored, whereas the author and
                // publisher loops store first; if addSyncCategory throws, this record's version is
                // already counted.
                if (category.getRowVersion() > maxCategory) {
                    maxCategory = category.getRowVersion();
                }
                dbHelper.addSyncCategory(category);
            }
        } catch (Exception e) {
            Log.e("CategoryGet", e.toString());
        }
        Settings.getInstance().setMaxCategory(maxCategory);
    }

    /**
     * Follows the same pattern as addNewCategories for authors, using addAuthor; on failure, the
     * highest version reached so far is still saved.
     */
    public void addNewAutors() {
        Author author;
        int maxAuthor = Settings.getInstance().getMaxAuthor();
        try {
            String url = "author/" + maxAuthor;
            Log.i("SERVICE_URL", url);
            JSONArray jsonArray = getJSONObjectFromURL(url).getJSONArray("UpdatedAuthorsResult");
            Log.i("NEW_AUTHORS", "" + jsonArray.length());
            for (int i = 0; i < jsonArray.length(); ++i) {
                JSONObject rec = (JSONObject) jsonArray.get(i);
                author = new Author();
                author.setMjan(rec.getInt("MJAN"));
                author.setName(rec.getString("Name"));
                author.setBiography(rec.getString("Biography"));
                author.setRowVersion(rec.getInt("RowVersion"));

                dbHelper.addAuthor(author);
                if (author.getRowVersion() > maxAuthor) {
                    maxAuthor = author.getRowVersion();
                }
            }
        } catch (Exception e) {
            Log.e("AuthorGet", e.toString());
        }
        Settings.getInstance().setMaxAuthor(maxAuthor);
    }

    /**
     * Follows the same pattern for publishers, using addPublisher.
     */
    public void addNewPublishers() {
        Publisher publisher;
        int maxPublisher = Settings.getInstance().getMaxPublisher();
        try {
            String url = "publisher/" + maxPublisher;
            Log.i("SERVICE_URL", url);
            JSONArray jsonArray = getJSONObjectFromURL(url).getJSONArray("UpdatedPublishersResult");
            Log.i("NEW_PUBLISHERS", "" + jsonArray.length());
            for (int i = 0; i < jsonArray.length(); ++i) {
                JSONObject rec = (JSONObject) jsonArray.get(i);
                publisher = new Publisher();
                publisher.setMjpn(rec.getInt("MJPN"));
                publisher.setName(rec.getString("Name"));
                publisher.setIntroduction(rec.getString("Introduction"));
                publisher.setRowVersion(rec.getInt("RowVersion"));

                dbHelper.addPublisher(publisher);
                if (publisher.getRowVersion() > maxPublisher) {
                    maxPublisher = publisher.getRowVersion();
                }
            }
        } catch (Exception e) {
            Log.e("PublisherGet", e.toString());
        }
        Settings.getInstance().setMaxPublisher(maxPublisher);
    }

    /**
     * Unlike the other sync methods, this one pages: it repeats "book/" plus the mark, raising the
     * mark each round, until a response is empty. For example, with mark 100, a first page with
     * RowVersions 101 to 150 moves it to 150; the next request, "book/150", returns nothing, the
     * loop ends and 150 is saved. Returns true when at least one record was missing locally or had
     * a higher Version than the local copy.
     */
    public boolean addNewBooks() {
        Book book;
        int maxBook = Settings.getInstance().getMaxBook();
        boolean recordsFounded = true;
        boolean bookFounded = false;

        while (recordsFounded) {
            try {
                String url = "book/" + maxBook;
                JSONArray jsonArray = getJSONObjectFromURL(url).getJSONArray("UpdatedBooksResult");
                Log.i("NEW_BOOKS", "" + jsonArray.length());
                for (int i = 0; i < jsonArray.length(); ++i) {
                    JSONObject rec = (JSONObject) jsonArray.get(i);
                    // Looked up before addSyncBook and updateBook, so the comparison below uses
                    // the version stored before this sync.
                    Book dbBook = dbHelper.findBookByMJBN(rec.getInt("MJBN"));
                    book = new Book();
                    book.setMJBN(rec.getInt("MJBN"));
                    book.setMJAN(rec.getInt("MJAN"));
                    book.setMJCN(rec.getInt("MJCN"));
                    book.setMJPN(rec.getInt("MJPN"));
                    book.setMJBT(rec.getInt("MJBT"));
                    book.setName(rec.getString("Name"));
                    book.setPageCount(rec.getInt("PageCount"));
                    book.setVersion(rec.getInt("Version"));
                    book.setDescription(rec.getString("Description"));
                    book.setPdf(rec.getString("PDF"));
                    book.setLang(rec.getString("Language"));
                    book.setSortKey(rec.getInt("SortKey"));
                    book.setRowVersion(rec.getInt("RowVersion"));

                    if (dbBook == null) {
                        bookFounded = true;
                    }

                    if (dbBook != null && book.getVersion() > dbBook.getVersion()) {
                        bookFounded = true;
                    }

                    dbHelper.addSyncBook(book);
                    dbHelper.updateBook(book);
                    if (book.getRowVersion() > maxBook) {
                        maxBook = book.getRowVersion();
                    }
                }
                // An empty page ends the paging; any other length requests again from the new
                // mark.
                recordsFounded = jsonArray.length() > 0;
            } catch (Exception e) {
                Log.e("BookGet", e.toString());
                // a failed request would otherwise be retried forever
                recordsFounded = false;
            }
        }

        Settings.getInstance().setMaxBook(maxBook);
        return bookFounded;
    }
}
