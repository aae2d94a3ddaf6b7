/*
 * Robolectric tests of the download paths: the old list downloader, the new category-to-book
 * downloader with single, multi-select and whole-category downloads, downloads offered when a
 * registered book or PDF is missing, the catalogue SQL update and the sync against a local HTTP
 * update service. Each download is played by hand. awaitRequest waits for the app's request on the
 * shadow DownloadManager and destination checks its URL. The test then writes the file the server
 * would send, and finish sets a status and broadcasts ACTION_DOWNLOAD_COMPLETE. Request ids count
 * from 0 in each test, and startMain's list update takes 0, so the first book download is id 1.
 */
package org.alratro.maktabaahmadiamuslima;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.alratro.maktabaahmadiamuslima.adapter.AdapterListBooks;
import org.alratro.maktabaahmadiamuslima.adapter.DownloadAdapter;
import org.alratro.maktabaahmadiamuslima.db.DBHelper;
import org.alratro.maktabaahmadiamuslima.db.Settings;
import org.alratro.maktabaahmadiamuslima.model.Book;
import org.alratro.maktabaahmadiamuslima.model.DownloadingBook;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import updateserver.UpdateServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest extends TestSupport {

    /** The app keeps its direct downloads in a static map that would outlive the test. */
    @After
    public void clearRunningDownloads() throws Exception {
        // getDeclaredField throws if the field is renamed, which fails every test's teardown;
        // get(null) works only because the field is static.
        Field running = MaktabaAhmadiaMuslimaApp.class.getDeclaredField("downloadsRunning");
        running.setAccessible(true);
        ((HashMap<?, ?>) running.get(null)).clear();
    }

    private static DownloadManager downloads() {
        return (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
    }

    private static DownloadManager.Request awaitRequest(long id) throws InterruptedException {
        // The tests treat request ids as 0, 1, 2 in enqueue order, so a count above id means
        // request id exists. It is polled because some requests are enqueued from background
        // threads.
        await(() -> shadowOf(downloads()).getRequestCount() > id);
        return shadowOf(downloads()).getRequest(id);
    }

    /** Asserts the request's URL, returns the file it names as destination. */
    private static File destination(long id, String url) throws InterruptedException {
        DownloadManager.Request request = awaitRequest(id);
        assertEquals(url, shadowOf(request).getUri().toString());
        // The destination is a file URI, so its path is where the app will look for the finished
        // file. Its folders are made here so the test can write the file before calling finish.
        File file = new File(shadowOf(request).getDestination().getPath());
        file.getParentFile().mkdirs();
        return file;
    }

    /** Marks the download done with the given status and tells the app as the system would. */
    private static void finish(long id, int status) {
        // The status is set before the broadcast because the app's completion handling acts on it;
        // idle() then runs whatever that handling posted to the main looper.
        shadowOf(shadowOf(downloads()).getRequest(id)).setStatus(status);
        app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idle();
    }

    private static File book(int mjbn, int mjcn) {
        // Writes a two-page book file named after mjbn into the cache dir. The tests later check
        // that the installed copy is over 2048 bytes.
        return writeBookFile(new File(app().getCacheDir(), mjbn + ".mjbz"), mjbn, mjcn, "Book " + mjbn, new String[]{"page one", "page two"});
    }

    /** Writes a zip whose entries are given as name, file pairs. */
    private static File zip(File zip, Object... entries) throws Exception {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // Entries come in pairs, so i steps by 2: entries[i] is the entry name and entries[i +
            // 1] the file whose bytes it gets. An odd count throws on the last name.
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry((String) entries[i]));
                out.write(Files.readAllBytes(((File) entries[i + 1]).toPath()));
                out.closeEntry();
            }
        }
        return zip;
    }

    private static String storage(String dir) {
        // Example: storage("books") is the current storage location followed by /books, where
        // installed .mjbz files end up.
        return Settings.getInstance().getStorageLocation() + File.separator + dir;
    }

    /** A first launch: its download-list update takes download id 0. */
    private static MainActivity startMain() {
        grantStorage();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void clickRow(RecyclerView list, int row, boolean longPress) {
        // Idling 100 ms lets the RecyclerView lay out and bind its rows; before that,
        // findViewHolderForAdapterPosition can return null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View view = list.findViewHolderForAdapterPosition(row).itemView;
        if (longPress) view.performLongClick();
        else view.performClick();
    }

    private static String notificationText() {
        // Reads EXTRA_TEXT of the notification with id 455, which the tests compare with status
        // names such as "STATUS_PAUSED" or with "403"; it throws if no such notification was
        // posted.
        Notification notification = shadowOf(app().getSystemService(NotificationManager.class)).getNotification(455);
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /** Main menu, download, "yes": the new downloader's top categories. */
    private static Category_Activity startNewDownloader() {
        MainActivity main = startMain();
        shadowOf(main).clickMenuItem(R.id.action_download);
        // The positive answer to the download dialog leads to Category_Activity, while the
        // negative one, used by the old-downloader test, leads to DownloadActivity.
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Robolectric does not start the next activity by itself, so each step builds it from the
        // intent the previous activity recorded.
        return Robolectric.buildActivity(Category_Activity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Waits for the book list's download threads to end, then runs what they posted. */
    private static void awaitDownloadThreads() throws InterruptedException {
        // Finds threads by a startDownload frame in their stack and joins them, so none is still
        // enqueuing or posting when the test ends. Threads started after this snapshot are missed,
        // and a thread that never ends hangs the test.
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet())
            for (StackTraceElement frame : thread.getValue())
                if (frame.getMethodName().equals("startDownload")) thread.getKey().join();
        idle();
    }

    /** The book list's action mode, null when none is on. */
    private static ActionMode actionMode(BooksActivity books) throws Exception {
        // Read by reflection because the field is private; it is null once the mode has finished,
        // which the multi-select test checks.
        Field mode = BooksActivity.class.getDeclaredField("actionMode");
        mode.setAccessible(true);
        return (ActionMode) mode.get(books);
    }

    /** Titles of the downloads waiting in the app's queue for the one running to end. */
    private static String queued() {
        StringBuilder titles = new StringBuilder();
        // Reads the public queue on the application object. Each title is a file name such as
        // "104.mjbz", so one waiting book gives just that name.
        for (DownloadingBook book : ((MaktabaAhmadiaMuslimaApp) app()).downloadingQueueDownloadingBook)
            titles.append(book.title).append(' ');
        return titles.toString().trim();
    }

    /** The new downloader's second top category, which holds books only: its book list. */
    private static BooksActivity booksOfCategoryTwo() {
        Category_Activity top = startNewDownloader();
        // Row 1's category holds only books, so its Category_Activity starts BooksActivity during
        // setup without another tap.
        clickRow(top.findViewById(R.id.recyclerView), 1, false);
        Category_Activity two = Robolectric.buildActivity(Category_Activity.class, shadowOf(top).getNextStartedActivity()).setup().get();
        return Robolectric.buildActivity(BooksActivity.class, shadowOf(two).getNextStartedActivity()).setup().get();
    }

    @Test
    public void oldDownloaderFiltersDownloadsUnpacksAndRegisters() throws Exception {
        MainActivity main = startMain();
        // Adds a SyncBook row with a null Name straight into the database, so the list and its
        // filters must cope with a nameless book.
        DBHelper.getInstance(app()).getWritableDatabase().execSQL("insert into SyncBook (MJBN, MJCN, Name) values (106, 2, null)");
        shadowOf(main).clickMenuItem(R.id.action_download);
        // The negative answer opens the old list-based DownloadActivity.
        latestDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = activity.findViewById(R.id.list_download_books);
        assertEquals(6, list.getAdapter().getCount());

        ((Spinner) activity.findViewById(R.id.sp_category_filter)).setSelection(1);
        // Filter changes are awaited rather than asserted at once, so the list count is polled
        // until it matches.
        await(() -> list.getAdapter().getCount() == 3);
        ((EditText) activity.findViewById(R.id.tv_search)).setText("(");
        // A lone "(" must leave the list empty rather than break the filter.
        await(() -> list.getAdapter().getCount() == 0);
        ((Spinner) activity.findViewById(R.id.sp_books_filter)).setSelection(1);
        ((EditText) activity.findViewById(R.id.tv_search)).setText("103");
        // The second books filter with the search "103" leaves one row: the book whose MJBN is
        // 103, as the download below shows.
        await(() -> list.getAdapter().getCount() == 1);
        DownloadAdapter adapter = (DownloadAdapter) list.getAdapter();
        shadowOf(activity).clickMenuItem(R.id.action_select_all);
        // Select all only takes the rows left by the filters: one here, not all six.
        assertEquals(1, adapter.getItems().size());
        shadowOf(activity).clickMenuItem(R.id.action_un_select_all);
        assertEquals(0, adapter.getItems().size());
        shadowOf(activity).clickMenuItem(R.id.action_select_all);
        shadowOf(activity).clickMenuItem(R.id.action_download);

        // Id 1, since the list update took 0. The old downloader fetches a zip into the temp
        // folder under storage.
        File zip = destination(1, "https://cdn.books.example/mobile-books/mjbz/103.zip");
        assertEquals(new File(storage("temp"), "103.zip"), zip);
        // The zip holds the book file at its top level, named after its MJBN.
        zip(zip, "103.mjbz", book(103, 12));
        finish(1, DownloadManager.STATUS_SUCCESSFUL);

        assertTrue(new File(storage("books"), "103.mjbz").length() > 2048);
        // The zip is removed once it has been unpacked.
        assertFalse(zip.exists());
        // The name comes from the catalogue row, not from the "Book 103" written into the file.
        assertEquals("Sample Book Three", DBHelper.getInstance(app()).findBookByMJBN(103).getName());
        // One row fewer than the six at the start: the installed book is no longer offered.
        assertEquals(5, list.getAdapter().getCount());
    }

    @Test
    public void newDownloaderGoesDownToBooksAndDownloadsATappedBookWithItsPdf() throws Exception {
        Category_Activity top = startNewDownloader();
        // Row 0's category has subcategories two levels deep; the leaf's Category_Activity then
        // starts BooksActivity by itself.
        clickRow(top.findViewById(R.id.recyclerView), 0, false);
        Category_Activity one = Robolectric.buildActivity(Category_Activity.class, shadowOf(top).getNextStartedActivity()).setup().get();
        clickRow(one.findViewById(R.id.recyclerView), 0, false);
        Category_Activity leaf = Robolectric.buildActivity(Category_Activity.class, shadowOf(one).getNextStartedActivity()).setup().get();
        BooksActivity books = Robolectric.buildActivity(BooksActivity.class, shadowOf(leaf).getNextStartedActivity()).setup().get();
        RecyclerView list = books.findViewById(R.id.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(books.search.isShown());
        books.search.setText("wo");
        // Typing in the search field filters at once, leaving one of the two books.
        assertEquals(1, list.getAdapter().getItemCount());

        clickRow(list, 0, false);
        AlertDialog ask = latestDialog();
        ((CheckBox) ask.findViewById(R.id.checkbox)).setChecked(true);
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        File zip = destination(1, "https://cdn.books.example/mobile-books/books/pdf-zip/102.pdf.zip");
        // The new downloader saves to the first data root path, not to the temp folder the old
        // downloader uses.
        assertEquals(new File(MaktabaUtils.getDataRootPaths(app()).get(0), "102.pdf.zip"), zip);
        // The PDF zip carries both the book and its PDF; any book file serves as the PDF's bytes,
        // since only its existence is checked.
        zip(zip, "102.mjbz", book(102, 11), "102.pdf", book(1, 1));
        finish(1, DownloadManager.STATUS_SUCCESSFUL);

        assertTrue(new File(storage("books"), "102.mjbz").length() > 2048);
        assertTrue(new File(storage("pdf"), "102.pdf").exists());
        assertFalse(zip.exists());
        // After unpacking, the book's pdf field holds the PDF's file name.
        assertEquals("102.pdf", DBHelper.getInstance(app()).findBookByMJBN(102).getPdf());
        // The notification text is the name of the final DownloadManager status.
        assertEquals("STATUS_SUCCESSFUL", notificationText());
        awaitDownloadThreads();
    }

    @Test
    public void bookListMultiSelectSelectsAndClearsAllThenDownloadsTheChosenText() throws Exception {
        BooksActivity books = booksOfCategoryTwo();
        RecyclerView list = books.findViewById(R.id.recyclerView);
        AdapterListBooks adapter = (AdapterListBooks) list.getAdapter();
        // A long press starts the action mode with that row selected.
        clickRow(list, 0, true);
        ActionMode mode = actionMode(books);
        mode.getMenu().performIdentifierAction(R.id.action_select_all, 0);
        assertEquals(2, adapter.getSelectedItemCount());
        mode.getMenu().performIdentifierAction(R.id.action_un_select_all, 0);
        assertEquals(0, adapter.getSelectedItemCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Once the list has redrawn, the row is no longer activated, the visual sign of selection.
        assertFalse(list.findViewHolderForAdapterPosition(0).itemView.isActivated());
        // Clearing every selection also ends the action mode.
        assertEquals(null, actionMode(books));

        clickRow(list, 1, true);
        actionMode(books).getMenu().performIdentifierAction(R.id.action_download, 0);
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A book without its PDF is fetched as a bare .mjbz, not a zip, straight into the first
        // data root path.
        File book = destination(1, "https://cdn.books.example/mobile-books/books/mjbz/105.mjbz");
        assertEquals(new File(MaktabaUtils.getDataRootPaths(app()).get(0), "105.mjbz"), book);
        // Copied in as is, since a bare book file needs no unpacking.
        Files.copy(book(105, 2).toPath(), book.toPath());
        finish(1, DownloadManager.STATUS_SUCCESSFUL);
        assertTrue(new File(storage("books"), "105.mjbz").length() > 2048);
        assertNotNull(DBHelper.getInstance(app()).findBookByMJBN(105));
        awaitDownloadThreads();
    }

    @Test
    public void bookTappedAndAnsweredNoIsLeftAndEachConfirmedTapDownloadsItsBookOnce() throws Exception {
        BooksActivity books = booksOfCategoryTwo();
        RecyclerView list = books.findViewById(R.id.recyclerView);
        clickRow(list, 0, false);
        // Answering no leaves book 104 unrequested.
        latestDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        clickRow(list, 1, false);
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        clickRow(list, 0, false); // while the first tap's thread still waits
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Only book 105 from the first confirmed tap is requested; book 104 from the second
        // confirmed tap waits in the queue. Each confirmed book is therefore queued once, and the
        // declined tap added nothing.
        destination(1, "https://cdn.books.example/mobile-books/books/mjbz/105.mjbz");
        awaitDownloadThreads();
        assertEquals("104.mjbz", queued());
    }

    @Test
    public void filteredBookListDownloadsTheBooksLeftSelected() throws Exception {
        BooksActivity books = booksOfCategoryTwo();
        RecyclerView list = books.findViewById(R.id.recyclerView);
        // Both books of category two contain "o", so rows 0 and 1 still exist below.
        books.search.setText("o");
        clickRow(list, 0, true);
        // In action mode a plain tap adds row 1. The two long presses on row 0 take it out and put
        // it back, leaving both books selected: 104 is fetched and 105 waits in the queue.
        clickRow(list, 1, false);
        clickRow(list, 0, true); // deselects
        clickRow(list, 0, true);
        actionMode(books).getMenu().performIdentifierAction(R.id.action_download, 0);
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        destination(1, "https://cdn.books.example/mobile-books/books/mjbz/104.mjbz");
        awaitDownloadThreads();
        assertEquals("105.mjbz", queued());
    }

    @Test
    public void wholeCategoryQueuesOneAtATimeWithStatusAndKeepsZipEntriesInTheirFolders() throws Exception {
        Category_Activity top = startNewDownloader();
        // A long press on a top category opens a dialog whose all_download view queues every book
        // under that category.
        clickRow(top.findViewById(R.id.recyclerView), 0, true);
        ShadowDialog.getLatestDialog().findViewById(R.id.all_download).performClick();
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        destination(1, Constants.BASE_URL_DOWNLOAD_MJBZ + "103.mjbz");
        // After 1.5 s only requests 0 and 1 exist, so the next book is not started while this one
        // runs.
        Thread.sleep(1500);
        assertEquals(2, shadowOf(downloads()).getRequestCount());
        // A failed download shows "403" in the notification, and the queue moves on to the next
        // book.
        finish(1, DownloadManager.STATUS_FAILED);
        assertEquals("403", notificationText());

        File zip = destination(2, Constants.BASE_URL_DOWNLOAD_PDF + "102.pdf.zip");
        // Entries named "../escaped.pdf" and "../escaped.mjbz" would land outside their folders if
        // their names were joined as given; the asserts below show nothing is written at the
        // storage root.
        zip(zip, "102.mjbz", book(102, 11), "102.pdf", book(1, 1), "../escaped.pdf", book(2, 1), "../escaped.mjbz", book(3, 1));
        finish(2, DownloadManager.STATUS_SUCCESSFUL);
        assertEquals("STATUS_SUCCESSFUL", notificationText());
        assertTrue(new File(storage("pdf"), "102.pdf").exists());
        assertFalse(new File(storage("escaped.pdf")).exists());
        assertFalse(new File(storage("escaped.mjbz")).exists());
        assertNotNull(DBHelper.getInstance(app()).findBookByMJBN(102));

        // The third book is requested only after the second has ended.
        destination(3, Constants.BASE_URL_DOWNLOAD_MJBZ + "101.mjbz");
        // A paused download is reported by its status name too; the test ends without resuming it.
        finish(3, DownloadManager.STATUS_PAUSED);
        assertEquals("STATUS_PAUSED", notificationText());
    }

    /** Registers a catalogue book without its file and opens it from the main screen's list. */
    private static MainActivity openMissingBook(Book book, int... rows) {
        // The book is registered in the library, but no file is written for it, so opening it
        // finds nothing to read.
        DBHelper.getInstance(app()).addBook(book, null);
        MainActivity main = startMain();
        ListView list = main.findViewById(R.id.list_library);
        // Each click goes one level deeper, category rows first and the book last, so the number
        // of rows depends on how deep the book sits.
        for (int row : rows) shadowOf(list).performItemClick(row);
        return main;
    }

    @Test
    public void openingAMissingBookOffersItsDownloadAndRegistersIt() throws Exception {
        // Three taps down the list reach the book, whose missing file brings up the download
        // offer.
        MainActivity main = openMissingBook(catalogueBook(101, 11, "Sample Book One", ""), 0, 0, 0);
        AlertDialog offer = latestDialog();
        assertEquals(main.getString(R.string.download_mjb_book), ((TextView) offer.findViewById(android.R.id.message)).getText().toString());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The offer uses the same zip download into temp as the old downloader.
        File zip = destination(1, "https://cdn.books.example/mobile-books/mjbz/101.zip");
        zip(zip, "101.mjbz", book(101, 11));
        finish(1, DownloadManager.STATUS_SUCCESSFUL);
        assertTrue(new File(storage("books"), "101.mjbz").length() > 2048);
        assertFalse(zip.exists());
    }

    @Test
    public void missingPdfDownloadNeedsAConnectionWifiWhenAskedAndFreeSpace() throws Exception {
        ShadowConnectivityManager network = shadowOf(app().getSystemService(ConnectivityManager.class));
        Book pdfOnly = catalogueBook(104, 2, "Sample Book Four", "104.pdf");
        // With MJBT set to 2, the offer is for the PDF rather than the book file, as the final
        // request shows.
        pdfOnly.setMJBT(2);
        MainActivity main = openMissingBook(pdfOnly, 0, 0);
        network.setActiveNetworkInfo(null);
        // Each attempt reopens the offer and confirms it with ok(). The checks meet it in order:
        // connection, Wi-Fi-only setting, then free space.
        ok();
        assertTrue(ShadowToast.showedToast(main.getString(R.string.no_internet_conn)));

        network.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // The setting takes the strings "YES" and "NO".
        Settings.getInstance().setOnlyWifi("YES");
        shadowOf(main.<ListView>findViewById(R.id.list_library)).performItemClick(0);
        ok();
        assertTrue(ShadowToast.showedToast(main.getString(R.string.only_wifi_msg)));

        Settings.getInstance().setOnlyWifi("NO");
        shadowOf(main.<ListView>findViewById(R.id.list_library)).performItemClick(0);
        ok();
        assertTrue(ShadowToast.showedToast(main.getString(R.string.low_memory_msg)));
        // Refused for lack of space, so only request 0, the list update, exists.
        assertEquals(1, shadowOf(downloads()).getRequestCount());

        // Registers enough free blocks at the storage location for the free-space check to pass.
        ShadowStatFs.registerStats(Settings.getInstance().getStorageLocation(), 200000, 200000, 200000);
        shadowOf(main.<ListView>findViewById(R.id.list_library)).performItemClick(0);
        ok();
        // A PDF is fetched straight into the pdf folder, with no zip and no temp step.
        assertEquals(new File(storage("pdf"), "104.pdf"), destination(1, "https://cdn.books.example/mobile-books/pdf/104.pdf"));
    }

    private static String catalogueBooks(int mjcn) {
        List<Book> books = new ArrayList<>();
        // Fills books with the category's catalogue books; their MJBNs, joined in returned order,
        // are what the tests compare.
        DBHelper.getInstance(app()).getCategoriesBooks(mjcn, books);
        StringBuilder mjbns = new StringBuilder();
        for (Book book : books) mjbns.append(book.getMJBN()).append(' ');
        return mjbns.toString().trim();
    }

    @Test
    public void downloadListUpdatesFromTheServersSqlFileOnFirstLaunchAndFromTheMenu() throws Exception {
        MainActivity main = startMain();
        File sql = destination(0, "https://cdn.books.example/mobile-books/bookSyncDB.sql");
        assertEquals(new File(storage("temp"), "bookSyncDB.sql"), sql);
        // Deletes 105 and inserts 106; the INSERT spans two lines and still takes effect.
        Files.write(sql.toPath(), ("DELETE FROM SyncBook WHERE MJBN = 105;\nINSERT INTO SyncBook (MJBN, MJCN, Name)\n"
                + "VALUES (106, 2, 'Book 106');\n").getBytes("UTF-8"));
        finish(0, DownloadManager.STATUS_SUCCESSFUL);
        // The SQL file is removed once applied.
        assertFalse(sql.exists());
        assertEquals("104 105 106", catalogueBooks(2)); // 105 is back from the bundled list
        assertTrue(ShadowToast.showedToast(main.getString(R.string.download_list_updated)));

        shadowOf(main).clickMenuItem(R.id.action_deobandi_syncbook);
        // The menu action fetches a second SQL file into the same temp folder, as request 1.
        assertEquals(new File(storage("temp"), "AddDeobandiBooks.sql"), destination(1, "https://cdn.books.example/mobile-books/AddDeobandiBooks.sql"));
    }

    @Test
    public void catalogueSyncStoresWhatTheUpdateServiceSentThenOffersTheDownloader() throws Exception {
        // Port 0 lets the system pick a free port for the stub server, which answers from the
        // recorded catalogue file.
        HttpServer server = UpdateServer.start(0, Paths.get("stubs/server/catalogue.txt"));
        try {
            DBHelper db = DBHelper.getInstance(app());
            db.setPreference("UpdateServiceURL", "http://127.0.0.1:" + server.getAddress().getPort() + "/winrest/update/");
            // Re-initialised after the preference is set so Settings picks up the local server's
            // URL.
            Settings.getInstance().initialize(app());
            db.addBook(catalogueBook(105, 2, "Sample Book Five", ""), null);
            // Book 105 is registered and its file written, so the sync's deletion can be seen
            // removing both.
            File deleted = writeBookFile(new File(storage("books"), "105.mjbz"), 105, 2, "Sample Book Five", new String[]{"page"});
            MainActivity main = startMain();
            // The sync runs off the main thread, and the offer dialog appearing marks its end.
            await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);

            Settings settings = Settings.getInstance();
            // The five maxima are compared as one string, so a failure shows all of them at once.
            assertEquals("4 2 3 9 7", settings.getMaxCategory() + " " + settings.getMaxAuthor() + " "
                    + settings.getMaxPublisher() + " " + settings.getMaxBook() + " " + settings.getMaxDeleted());
            assertEquals(new SimpleDateFormat("dd-MM-yyyy").format(new Date()), settings.getLastSyncDate());
            assertEquals("Category Three", db.getSyncCategory(3).getName());
            // Category 3 gains the new book 106 and category 2 keeps only 104, since the sync
            // deleted 105.
            assertEquals("106", catalogueBooks(3));
            assertEquals("104", catalogueBooks(2));
            assertEquals(null, db.findBookByMJBN(105));
            assertFalse(deleted.exists());
            // One cross query checks author 4 and publisher 3 together by joining their names.
            try (Cursor names = db.getReadableDatabase().rawQuery("select a.Name || p.Name from Author a, Publisher p where a.MJAN = 4 and p.MJPN = 3", null)) {
                assertTrue(names.moveToFirst());
                assertEquals("Author DPublisher C", names.getString(0));
            }

            AlertDialog offer = latestDialog();
            assertEquals(main.getString(R.string.books_available_msg), ((TextView) offer.findViewById(android.R.id.message)).getText().toString());
            // Accepting the offer opens the old list downloader, which now lists five books.
            ok();
            DownloadActivity downloader = Robolectric.buildActivity(DownloadActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
            assertEquals(5, downloader.<ListView>findViewById(R.id.list_download_books).getAdapter().getCount());
        } finally {
            // Stopped in finally so the server is shut down even when an assert fails.
            server.stop(0);
        }
    }

    @Test
    public void catalogueSyncGoesOnWhenAResponseStallsInItsBody() throws Exception {
        HttpServer server = UpdateServer.start(0, Paths.get("stubs/server/catalogue.txt"));
        server.createContext("/winrest/update/category/", exchange -> {
            // Length 0 tells HttpServer to send a chunked body of unknown length; the handler
            // never closes it, so the client is left waiting in the middle of the JSON.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write("{\"UpdatedCategoriesResult\": [".getBytes());
            exchange.getResponseBody().flush();
        });
        try {
            DBHelper.getInstance(app()).setPreference("UpdateServiceURL", "http://127.0.0.1:" + server.getAddress().getPort() + "/winrest/update/");
            Settings.getInstance().initialize(app());
            startMain();
            Thread.sleep(10000); // the stalled read gives up after its 10 s timeout
            // The remaining requests still run: the book maximum reaches 9, the same value as in
            // the full sync test.
            await(() -> Settings.getInstance().getMaxBook() == 9);
        } finally {
            server.stop(0);
        }
    }
}
