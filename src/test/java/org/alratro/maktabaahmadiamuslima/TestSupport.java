package org.alratro.maktabaahmadiamuslima;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;


import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.alratro.maktabaahmadiamuslima.db.DBHelper;
import org.alratro.maktabaahmadiamuslima.db.Settings;
import org.alratro.maktabaahmadiamuslima.model.Book;
import org.junit.After;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests: the app's singletons outlive a test in Robolectric's sandbox, so they are
 * cleared after each one, once its background tasks are done; book files are small SQLite databases in the format BookReader reads.
 */
public abstract class TestSupport {

    @After
    public void resetSingletons() throws Exception {
        // Background tasks the screens started (the automatic registration, the catalogue sync)
        // finish before the database they write to is closed.
        FutureTask<Void> drained = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(drained);
        drained.get(30, TimeUnit.SECONDS);
        DBHelper db = (DBHelper) staticField(DBHelper.class, "dbHelper").get(null);
        if (db != null) db.close();
        staticField(DBHelper.class, "dbHelper").set(null, null);
        staticField(Settings.class, "instance").set(null, null);
        Settings.preferencesNew = null;
    }

    private static Field staticField(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void grantStorage() {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** A catalogue book (bundled SyncBook data) as the app builds it. */
    public static Book catalogueBook(int mjbn, int mjcn, String name, String pdf) {
        Book book = new Book();
        book.setMJBN(mjbn);
        book.setMJCN(mjcn);
        book.setMJAN(1);
        book.setMJPN(1);
        book.setMJBT(pdf.isEmpty() ? 1 : 3);
        book.setVersion(1);
        book.setPageCount(3);
        book.setName(name);
        book.setPdf(pdf);
        book.setLang("ur");
        book.setDescription("");
        return book;
    }

    /**
     * Writes a book file with the given pages (ContentF; ContentP is the same text without the
     * i'rab marks) and a contents tree under title 1, padded past the 2048 bytes below which the
     * app counts a file as absent.
     */
    public static File writeBookFile(File file, int mjbn, int mjcn, String name, String[] pages) {
        file.getParentFile().mkdirs();
        file.delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("create table Information (Key text, Value text)");
        db.execSQL("create table Content (PageNo integer, ContentF text, ContentP text)");
        db.execSQL("create table Title (TitleID integer, PageNo integer, ParentID integer, Title text, SortKey integer)");
        db.execSQL("create table category (MJCN integer, Name text, P_MJCN integer, SortKey integer)");
        String[][] info = {{"MJBN", "" + mjbn}, {"MJCN", "" + mjcn}, {"MJAN", "1"}, {"MJBT", "1"},
                {"MJPN", "1"}, {"Name", name}, {"Version", "1"}, {"PageCount", "" + pages.length},
                {"Description", "About " + name}, {"PDF", ""}, {"Language", "ur"}, {"SortKey", "1"},
                {"ANAME", "Author A"}, {"PNAME", "Publisher A"}};
        for (String[] row : info) {
            ContentValues values = new ContentValues();
            values.put("Key", row[0]);
            values.put("Value", row[1]);
            db.insert("Information", null, values);
        }
        for (int i = 0; i < pages.length; i++) {
            ContentValues values = new ContentValues();
            values.put("PageNo", i + 1);
            values.put("ContentF", pages[i]);
            values.put("ContentP", pages[i].replace("\u064E", ""));
            db.insert("Content", null, values);
        }
        Object[][] titles = {{1, 1, 0, name}, {2, 1, 1, "First chapter"}, {3, 2, 1, "Second chapter"},
                {4, pages.length, 3, "Section of the second"}};
        for (Object[] t : titles) {
            db.execSQL("insert into Title (TitleID, PageNo, ParentID, Title, SortKey) values (?, ?, ?, ?, ?)",
                    new Object[]{t[0], t[1], t[2], t[3], t[0]});
        }
        db.execSQL("insert into category values (?, ?, 0, 1)", new Object[]{mjcn, "Imported category"});
        db.execSQL("create table Padding (Data text)");
        db.execSQL("insert into Padding values (?)", new Object[]{new String(new char[4096]).replace('\0', 'x')});
        db.close();
        return file;
    }

    /** Idles the main looper until the condition holds; the work it waits for runs on threads. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && (i == 0 || !condition.getAsBoolean()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Runs what the main looper has due now. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Presses OK on the latest dialog. */
    public static void ok() {
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Types into the latest dialog's text field and presses OK. */
    public static void answer(String text) {
        findEditText(latestDialog().getWindow().getDecorView()).setText(text);
        ok();
    }

    public static EditText findEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
