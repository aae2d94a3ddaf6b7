/*
 * Runs app-wide setup and download handling. onCreate initializes settings, locale, font, database
 * and the download service, registers two receivers for finished downloads, starts a dispatcher
 * thread and installs a crash handler. downloadMJBX and downloadPDF enqueue downloads directly and
 * record their ids in downloadsRunning, which downloadReceiver uses to unzip and import books.
 * downloadFile instead queues a DownloadingBook that the dispatcher thread sends one at a time,
 * recording it in downloadListBook. checkDownloadStatus reads that map to unpack or copy the file,
 * store the book and post a notification, then removes the id so the next download can go out.
 */
package org.alratro.maktabaahmadiamuslima;

import android.app.Application;
import android.app.DownloadManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.alratro.maktabaahmadiamuslima.adapter.DownloadAdapter;
import org.alratro.maktabaahmadiamuslima.db.BookReader;
import org.alratro.maktabaahmadiamuslima.db.DBHelper;
import org.alratro.maktabaahmadiamuslima.db.Settings;
import org.alratro.maktabaahmadiamuslima.model.Book;
import org.alratro.maktabaahmadiamuslima.model.Category;
import org.alratro.maktabaahmadiamuslima.model.DownloadingBook;

public class MaktabaAhmadiaMuslimaApp extends Application {
    private static MaktabaAhmadiaMuslimaApp instance;


    /**
     * Holds the application context set in onCreate; downloadCustomSyncBookDB reads resources and
     * the download service through it, so it needs onCreate to have run first.
     */
    private static Context context;
    private DownloadManager downloadManager;
    private DownloadAdapter downloadAdapter;
    /**
     * Maps DownloadManager ids from downloadMJBX and downloadPDF to their books; downloadReceiver
     * ignores any completed id that is not a key here.
     */
    private static HashMap<Long, Book> downloadsRunning = new HashMap<>();
    ThreadPoolExecutor executor;
    /**
     * Ids of downloads sent by the dispatcher thread, written on that thread and read and removed
     * in checkDownloadStatus. While one dispatcher runs it holds at most one entry, because the
     * loop only enqueues when the map is empty.
     */
    ConcurrentHashMap<Long, Book> downloadListBook = new ConcurrentHashMap<>();

    /**
     * Hands finished books to addBook, which takes one book per call and stores it in the
     * database.
     */
    BlockingQueue<Book> downloadingQueueBook = new LinkedBlockingQueue<>();
    /**
     * Requests waiting for the dispatcher loop; downloadFile fills it and only the loop takes from
     * it.
     */
    BlockingQueue<DownloadingBook> downloadingQueueDownloadingBook = new LinkedBlockingQueue<>();

    private DBHelper dbHelper;
    /**
     * The handler that was in place before onCreate replaced it, kept so crashes are still passed
     * on after being logged.
     */
    private Thread.UncaughtExceptionHandler defaultUEH;

    @Override

    public void onCreate() {
        // Settings is initialized and the locale applied before super.onCreate; the code below and
        // every download method take their directories from Settings.
        Settings.getInstance().initialize(getApplicationContext());
        MaktabaUtils.setLocale(this);
        super.onCreate();
        MaktabaUtils.overrideFont(getApplicationContext(), "serif", "fonts/Urdu.ttf");
        context = getApplicationContext();
        dbHelper = DBHelper.getInstance(context);
        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

        //Register Broadcast receiver
        registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // Both receivers get every completion broadcast: downloadReceiver acts only on ids in
        // downloadsRunning, while checkDownloadStatus runs for any id but handles a book only if
        // the id is in downloadListBook.
        registerReceiver(broadcastReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        int nThreads = Runtime.getRuntime().availableProcessors();
        // Fixed pool of twice the processor count, e.g. 4 cores give 8 threads; because core and
        // maximum sizes match, the 60-second keep-alive never retires threads, and the unbounded
        // queue holds extra tasks instead of rejecting them.
        executor = new ThreadPoolExecutor(nThreads * 2, nThreads * 2, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
        // Captured before the replacement below so handleUncaughtException can hand the crash on
        // to it.
        defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
        startDownloadingThread();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            handleUncaughtException(t, e);
        });
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // get the refid from the download manager
            long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // Every completion is passed on; checkDownloadStatus decides from downloadListBook
            // whether the id belongs to a dispatched book.
            MaktabaAhmadiaMuslimaApp.this.checkDownloadStatus(referenceId);
        }
    };

    /**
     * Starts the dispatcher on its own thread, since its loop never returns; onCreate calls it
     * once.
     */
    public void startDownloadingThread() {
        Thread td = new Thread(() -> startDownloadingThreadMaktabaAhmadiaApplication());
        td.start();
    }

    /**
     * Once per second, if a request is waiting and no dispatched download is outstanding, takes
     * one request and hands it to DownloadManager. checkDownloadStatus clears downloadListBook
     * when that download finishes, so queued downloads go out strictly one after another.
     */
    public void startDownloadingThreadMaktabaAhmadiaApplication() {
        while (true) {
            if (this.downloadingQueueDownloadingBook.size() > 0) {
                if (this.downloadListBook.size() < 1) {
                    DownloadingBook downloadingBook = null;
                    try {
                        // Does not block here, because the size was checked above and this loop is
                        // the only taker from this queue.
                        downloadingBook = this.downloadingQueueDownloadingBook.take();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Stays null only when take was interrupted; the loop then just sleeps and
                    // retries.
                    if (downloadingBook != null) {
                        DownloadManager.Request request = new DownloadManager
                                .Request(downloadingBook.uri);
                        request.setAllowedOverRoaming(false);
                        request.setTitle(downloadingBook.title);
                        request.setDescription(downloadingBook.desc);
                        request.setDestinationUri(downloadingBook.destUri);
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                        // Mobile and Wi-Fi are both allowed, while roaming was turned off above.
                        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
                        request.allowScanningByMediaScanner();
                        long lid = ((DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
                        // The non-empty map now holds back the next dispatch until
                        // checkDownloadStatus removes this id.
                        downloadListBook.put(lid, downloadingBook.book);
                    }
                }
            }
            // Sleeping keeps the loop from spinning; any exception is ignored and the loop goes
            // on.
            try {
                Thread.sleep(1000);
            } catch (Exception e) {

            }
        }
    }


    /**
     * Downloads a named file into the temp dir and returns its DownloadManager id. The id goes
     * into neither map, so on completion only checkDownloadStatus sees it and finds no book for
     * it.
     */
    public Long downloadCustomSyncBookDB(String fileName) {

        File file = new File(Settings.getInstance().getTempDir() + File.separator + fileName);
        // Removes an earlier copy so the new download is written fresh at the same path.
        if (file.exists()) {
            file.delete();
        }
        Uri uri = Uri.parse("https://cdn.books.example/mobile-books/" + fileName);
        Uri destUri = Uri.parse("file://" + Settings.getInstance().getTempDir() + File.separator + fileName);
        String msg = context.getResources().getString(R.string.custom_book_message);
        DownloadManager.Request request = new DownloadManager
                .Request(uri).setDestinationUri(destUri).setAllowedOverRoaming
                (false).setTitle(fileName).setDescription(msg);

        return ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }

    /**
     * Downloads a book's zip into the temp dir; when it completes, downloadReceiver unzips it into
     * the books dir and imports it.
     */
    public void downloadMJBX(Book book) {
        File existingPath = MaktabaUtils.getBookFile(book.getMJBN());

        // getBookFile gives null when no copy exists; otherwise the old file is removed so the
        // download replaces it.
        if (existingPath != null) {
            existingPath.delete();
        }

        Uri uri = Uri.parse("https://cdn.books.example/mobile-books/mjbz/" + book.getMJBN() + ".zip");
        Uri destUri = Uri.parse("file://" + Settings.getInstance().getTempDir() + File.separator + book.getMJBN() + ".zip");
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setDestinationUri(destUri);
        request.setAllowedOverRoaming(false);
        request.setTitle("" + book.getMJBN());
        request.setDescription(book.getName());
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setVisibleInDownloadsUi(true);
        long id = downloadManager.enqueue(request);
        // Recording the id is what makes downloadReceiver process this download on completion.
        downloadsRunning.put(id, book);
    }

    /**
     * Downloads a book's PDF straight into the PDF dir. It is tracked in downloadsRunning, but
     * marked so it is not unpacked.
     */
    public void downloadPDF(Book book) {
        // Stops without any download or message here when canDownload returns false.
        if (!MaktabaUtils.canDownload(getApplicationContext(), true)) {
            return;
        }
        long availableFreeMBs = MaktabaUtils.getAvailableFreeMBs();
        // Below 500 free, only a toast is shown and nothing is deleted or enqueued.
        if (availableFreeMBs < 500) {
            Toast.makeText(this, R.string.low_memory_msg, Toast.LENGTH_SHORT).show();
            return;
        }

        File existingPath = MaktabaUtils.getPDFFile(book.getPdf());

        if (existingPath != null) {
            existingPath.delete();
        }

        // This flag makes downloadReceiver skip unzipping and importing for this book.
        book.setPDFDownload(true);
        Uri uri = Uri.parse("https://cdn.books.example/mobile-books/pdf/" + book.getPdf());


        Uri destUri = Uri.parse("file://" + Settings.getInstance().getPDFDir() + File.separator + book.getPdf());
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setDestinationUri(destUri);
        request.setAllowedOverRoaming(false);
        request.setTitle("" + book.getPdf());
        request.setDescription(book.getName());
        request.setVisibleInDownloadsUi(true);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        long id = downloadManager.enqueue(request);
        downloadsRunning.put(id, book);
    }


    /**
     * Handles completions of downloads started by downloadMJBX and downloadPDF, matched by their
     * ids in downloadsRunning.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            DownloadManager.Query q = new DownloadManager.Query();
            // getLong yields 0 when the id extra is missing; it is boxed to Long for the map
            // lookup.
            Long _id = extras.getLong(DownloadManager.EXTRA_DOWNLOAD_ID);
            if (downloadsRunning.containsKey(_id)) {
                q.setFilterById(_id);
                DownloadManager manager = (DownloadManager) context.getSystemService(DOWNLOAD_SERVICE);
                Cursor c = manager.query(q);
                int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                // moveToFirst is false when DownloadManager has no row for the id; then only the
                // cursor is closed.
                if (c.moveToFirst()) {
                    int status = c.getInt(columnIndex);

                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        Book b = downloadsRunning.get(_id);
                        int localUriIndex = c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
                        String uriString = c.getString(localUriIndex);
                        Uri fileUri = Uri.parse(uriString);

                        if (!b.isPDFDownload()) {
                            // Only a successful unpack leads to the import and to deleting the
                            // downloaded zip; after a failed unpack the zip stays in the temp dir.
                            boolean unpack = MaktabaAhmadiaMuslimaApp.this.unpackZip(fileUri, b.getMJBN() + ".zip");
                            if (unpack == true) {
                                importBook(b, fileUri.getPath());
                                File f = new File(fileUri.getPath());
                                f.delete();
                            }
                        }
                    }
                }
                c.close();
            }
        }
    };

    public void setDownloadAdapter(DownloadAdapter adapter) {
        this.downloadAdapter = adapter;
    }

    /**
     * Reads the downloaded zip from the uri's file path and writes entry bytes into the books dir
     * under fileName with ".zip" swapped for EXT_BOOK. Returns false on any IOException and true
     * otherwise.
     */
    public boolean unpackZip(Uri uri, String fileName) {

        // replace swaps every ".zip" in the name, e.g. "12.zip" becomes "12" followed by EXT_BOOK.
        String outFilePath = Settings.getInstance().getBooksDir() + File.separator + fileName.replace(".zip", MaktabaUtils.EXT_BOOK);
        InputStream is;
        ZipInputStream zis;
        try {
            getContentResolver();
            is = new FileInputStream(uri.getPath());
            zis = new ZipInputStream(new BufferedInputStream(is));
            ZipEntry ze;
            int count;
            byte[] buffer = new byte[1024];
            while ((ze = zis.getNextEntry()) != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                FileOutputStream fout = new FileOutputStream(outFilePath);
                // Copies in 1024-byte chunks until read returns -1 at the end of the entry.
                while ((count = zis.read(buffer)) != -1) {
                    baos.write(buffer, 0, count);
                    byte[] bytes = baos.toByteArray();
                    fout.write(bytes);
                    baos.reset();
                }
                fout.close();
                zis.closeEntry();
            }
            zis.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Reads the custom categories from the unpacked book file, adds the book with them through
     * DBHelper, then refreshes the download list if a screen registered an adapter.
     */
    public void importBook(Book book, String fileUri) {
        // Swaps the part from the last "/temp/" on for the books dir, e.g. "/root/temp/12.zip"
        // with MJBN 12 gives "/root/books/12.mjbz". The path must contain "/temp/", or lastIndexOf
        // returns -1 and substring throws.
        String auxiliaryFilesPath = fileUri.substring(0, fileUri.lastIndexOf("/temp/")) + File.separator + "books" + File.separator + book.getMJBN() + ".mjbz";
        BookReader bookReader = new BookReader(getApplicationContext(), auxiliaryFilesPath);
        List<Category> customBookCategories = bookReader.getCustomBookCategories();
        dbHelper.addBook(book, customBookCategories);
        // downloadAdapter is set through setDownloadAdapter and stays null until a screen
        // registers one.
        if (downloadAdapter != null) {
            downloadAdapter.refreshList();
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Renders the stack trace to a string, writes it to a file, then hands the crash to the
     * handler captured in onCreate.
     */
    public void handleUncaughtException(Thread t, Throwable e) {
        final StringWriter result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        e.printStackTrace(printWriter);
        String stacktrace = result.toString();
        printWriter.close();
        // writeToFile ends the process after a successful write, so the next line runs only if
        // writing the log threw.
        writeToFile(stacktrace);
        defaultUEH.uncaughtException(t, e);
    }

    /**
     * Writes the trace into the temp dir, creating it if missing, in a file named with the pattern
     * yyyy_MM_dd_HH_mm_ss plus ".txt".
     */
    private void writeToFile(String stacktrace) {
        try {
            File logsDir = new File(Settings.getInstance().getTempDir());
            if (!logsDir.exists()) {
                logsDir.mkdirs();
            }
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
            Date now = new Date();
            String stackFileName = formatter.format(now) + ".txt";
            File errorFile = new File(logsDir, stackFileName);
            FileWriter appender = new FileWriter(errorFile);
            appender.append(stacktrace);
            appender.flush();
            appender.close();
            System.exit(1);
        } catch (Exception e) {
            Log.e("ExceptionHandler", e.getMessage());
        }
    }

    /**
     * Only queues the request; the dispatcher thread enqueues it with DownloadManager on a later
     * pass, once no earlier dispatched download is outstanding.
     */
    public void downloadFile(Uri uri, Book book, Uri destUri, String title, String desc) {
        DownloadingBook bk = new DownloadingBook(uri, book, destUri, title, desc);
        this.downloadingQueueDownloadingBook.add(bk);
    }

    /*
        Unpacks a downloaded zip file: mjbz entries go to the books dir, all others to the PDF dir.
        The zip file is deleted afterwards.
         */
    private boolean unpackZipNew(String filename) {
        // Returns false on an IOException, which leaves the zip in place, because it is deleted
        // only after every entry has been handled.
        InputStream is;
        ZipInputStream zis;
        try {
            is = new FileInputStream(filename);
            zis = new ZipInputStream(new BufferedInputStream(is));
            ZipEntry ze;
            int size;
            byte[] buffer = new byte[1024];
            while ((ze = zis.getNextEntry()) != null) {
                String fileName = ze.getName();
                // The entry's extension picks the target: names ending ".mjbz" go to the books
                // dir, everything else to the PDF dir.
                String path = fileName.endsWith(".mjbz") ? Settings.getInstance().getBooksDir() : Settings.getInstance().getPDFDir();
                File file = new File(path + "/" + fileName);
                // Entries whose name resolves outside the target dir, such as "../a.mjbz", are
                // skipped and not written.
                if (!isInsideDir(new File(path + "/"), file)) {
                    zis.closeEntry();
                    continue;
                }
                FileOutputStream fout = new FileOutputStream(file);

                while ((size = zis.read(buffer)) != -1) {
                    fout.write(buffer, 0, size);
                }
                fout.close();
                zis.closeEntry();
            }

            zis.close();
            File deleteZip = new File(filename);
            deleteZip.delete();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Compares canonical paths, which resolve ".." and symlinks. The trailing separator stops a
     * sibling such as "/books2/a" from matching a dir "/books".
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        if (!dirPath.endsWith(File.separator)) {
            dirPath = dirPath + File.separator;
        }
        return file.getCanonicalPath().startsWith(dirPath);
    }

    /**
     * Waits 500 ms, then takes one book and stores it with addDownloadedBook. take blocks while
     * the queue is empty, so callers add a book just before calling. If interrupted, the book is
     * not stored.
     */
    public void addBook() {
        try {
            Thread.sleep(500);
            Book book = this.downloadingQueueBook.take();
            DBHelper.getInstance(getApplicationContext()).addDownloadedBook(book);


        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    /**
     * Looks up the download's status and reason and turns them into a text. For a book the
     * dispatcher sent, it handles a successful file and posts a notification. It always removes
     * the id from downloadListBook at the end, which lets the dispatcher loop send the next queued
     * download.
     */
    public void checkDownloadStatus(long downloadId) {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);

        Cursor c = ((DownloadManager) getSystemService(DOWNLOAD_SERVICE)).query(query);
        // With no row for the id, the code skips straight to closing the cursor and removing the
        // id.
        if (c.moveToFirst()) {

            int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
            // The reason is read for every status but only used for paused and failed downloads.
            int reason = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON));
            int status = c.getInt(columnIndex);
            String statusText = "";
            // A status not listed below leaves statusText empty.
            switch (status) {
                case DownloadManager.STATUS_PAUSED:
                    switch (reason) {
                        case DownloadManager.PAUSED_QUEUED_FOR_WIFI:
                            statusText = "PAUSED_QUEUED_FOR_WIFI";
                            break;
                        case DownloadManager.PAUSED_UNKNOWN:
                            statusText = "PAUSED_UNKNOWN";
                            break;
                        case DownloadManager.PAUSED_WAITING_FOR_NETWORK:
                            statusText = "PAUSED_WAITING_FOR_NETWORK";
                            break;
                        case DownloadManager.PAUSED_WAITING_TO_RETRY:
                            statusText = "PAUSED_WAITING_TO_RETRY";
                            break;
                        default:
                            statusText = "STATUS_PAUSED";
                            break;
                    }
                    break;
                case DownloadManager.STATUS_PENDING:
                    statusText = "STATUS_PENDING";
                    break;
                case DownloadManager.STATUS_RUNNING:
                    statusText = "STATUS_RUNNING";
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    statusText = "STATUS_SUCCESSFUL";
                    break;
                case DownloadManager.STATUS_FAILED:
                    switch (reason) {
                        case DownloadManager.ERROR_CANNOT_RESUME:
                            statusText = "ERROR_CANNOT_RESUME";
                            break;
                        case DownloadManager.ERROR_DEVICE_NOT_FOUND:
                            statusText = "ERROR_DEVICE_NOT_FOUND";
                            break;
                        case DownloadManager.ERROR_FILE_ALREADY_EXISTS:
                            statusText = "ERROR_FILE_ALREADY_EXISTS";
                            break;
                        case DownloadManager.ERROR_FILE_ERROR:
                            statusText = "ERROR_FILE_ERROR";
                            break;
                        case DownloadManager.ERROR_HTTP_DATA_ERROR:
                            statusText = "ERROR_HTTP_DATA_ERROR";
                            break;
                        case DownloadManager.ERROR_INSUFFICIENT_SPACE:
                            statusText = "ERROR_INSUFFICIENT_SPACE";
                            break;
                        case DownloadManager.ERROR_TOO_MANY_REDIRECTS:
                            statusText = "ERROR_TOO_MANY_REDIRECTS";
                            break;
                        case DownloadManager.ERROR_UNHANDLED_HTTP_CODE:
                            statusText = "ERROR_UNHANDLED_HTTP_CODE";
                            break;
                        case DownloadManager.ERROR_UNKNOWN:
                            statusText = "ERROR_UNKNOWN";
                            break;
                        default:
                            // Any failure reason not listed above is shown as "403".
                            statusText = "403";
                            break;
                    }

                    break;
            }
            // On API 26+ the "id1" channel must exist before the notifications below are posted to
            // it.
            createNotificationChannel();
            // Null for ids the dispatcher did not send, such as those from downloadMJBX; then no
            // book handling and no notification happen.
            Book book = this.downloadListBook.get(downloadId);
            if (book != null) {
                if (statusText.equalsIgnoreCase("STATUS_SUCCESSFUL")) {
                    if (book.isAddBook() == true) {
                        // Add-book downloads arrive as a zip named after getPdf in the first data
                        // root path, e.g. pdf "abc" gives root/abc.zip. It is unpacked into the
                        // books and PDF dirs, and the book is stored only if that succeeds.
                        String filePath = MaktabaUtils.getDataRootPaths(getApplicationContext()).get(0) + File.separator + book.getPdf() + ".zip";
                        if (unpackZipNew(filePath)) {
                            this.downloadingQueueBook.add(book);
                            MaktabaAhmadiaMuslimaApp.this.addBook();
                        }
                    } else {
                        // Otherwise the .mjbz file is copied from the first data root path into
                        // the books dir, and the source is deleted after a successful copy.
                        File source = new File(MaktabaUtils.getDataRootPaths(getApplicationContext()).get(0) + File.separator + book.getMJBN() + ".mjbz");
                        File destination = new File(Settings.getInstanceNew(getApplicationContext()).getBooksDir() + "/" + book.getMJBN() + ".mjbz");
                        try {
                            MaktabaUtils.copyFile(source, destination);
                            new File(MaktabaUtils.getDataRootPaths(getApplicationContext()).get(0) + File.separator + book.getMJBN() + ".mjbz").delete();
                        } catch (IOException e) {

                            e.printStackTrace();
                            // Uses the same notification id 455 as the notification below, which
                            // replaces this one.
                            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "id1")
                                    .setSmallIcon(R.mipmap.ic_launcher)
                                    .setContentTitle(book.getName())
                                    .setContentText(statusText);
                            NotificationManager notificationManager =
                                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                            notificationManager.notify(455, builder.build());
                            downloadListBook.remove(downloadId);
                        }

                        this.downloadingQueueBook.add(book);
                        MaktabaAhmadiaMuslimaApp.this.addBook();
                    }

                }
                // Posted for every status of a dispatched book, not only success; with the shared
                // id 455, each new status replaces the previous notification.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "id1")
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(book.getName())
                        .setContentText(statusText);

                NotificationManager notificationManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(455, builder.build());
            }
        }
        c.close();
        // Removal happens whatever the status, so a failed download also frees the dispatcher for
        // the next request.
        this.downloadListBook.remove(downloadId);
    }

    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // "id1" must match the channel id given to the NotificationCompat builders in
            // checkDownloadStatus.
            NotificationChannel channel = new NotificationChannel("id1", "chanel1", importance);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }
}
