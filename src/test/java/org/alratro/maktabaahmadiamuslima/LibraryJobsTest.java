/*
 * Robolectric tests that drive SettingsActivity and MainActivity by clicks and dialogs, then check
 * the Settings singleton, the DBHelper database and the folders under the storage location. Each
 * test calls grantStorage before building its activity. Book files are written with writeBookFile,
 * either into the import folder or straight into the books folder. The tests then trigger import,
 * start-up registration, context-menu delete or catalogue reset. Work that finishes later is
 * waited for with await on a condition, and idle runs pending main-thread work between UI steps.
 */
package org.alratro.maktabaahmadiamuslima;

import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.alratro.maktabaahmadiamuslima.db.DBHelper;
import org.alratro.maktabaahmadiamuslima.db.Settings;
import org.alratro.maktabaahmadiamuslima.model.Book;
import org.alratro.maktabaahmadiamuslima.model.Category;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, import, automatic registration, delete, reset of the download catalogue. */
@RunWith(RobolectricTestRunner.class)
public class LibraryJobsTest extends TestSupport {
    /**
     * Page texts written into every test book file here; no assertion in this class reads them
     * back.
     */
    private static final String[] PAGES = {"page one", "page two", "page three"};

    /**
     * Clicks the max-results field, idles so the entry dialog it opens is showing, then answers
     * that dialog with the given text, which may be empty.
     */
    private static void setMaxResults(SettingsActivity activity, String text) {
        activity.findViewById(R.id.tv_max_results).performClick();
        idle();
        answer(text);
    }

    /**
     * Built on each call from the current storage location, so it follows a location changed by
     * the settings screen.
     */
    private static File importDir() {
        return new File(Settings.getInstance().getStorageLocation(), MaktabaUtils.DIR_IMPORT);
    }

    @Test
    public void settingsAreStoredAndReadByTheNextScreen() {
        grantStorage();
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Settings settings = Settings.getInstance();

        // Each pair holds a setting button and the palette swatch to pick in the dialog that
        // button opens; the loop clicks the button, idles so the dialog is shown, then clicks the
        // swatch in the latest dialog.
        int[][] picks = {{R.id.btn_quran_color, R.id.btn_palette_4}, {R.id.btn_hadith_color, R.id.btn_palette_5},
                {R.id.btn_reference_color, R.id.btn_palette_6}};
        for (int[] pick : picks) {
            activity.findViewById(pick[0]).performClick();
            idle();
            ShadowDialog.getLatestDialog().findViewById(pick[1]).performClick();
        }
        // Only the Quran colour is checked directly, as a stored string and as the button
        // background, where 0xFFF44336 is the same hex colour with full alpha; the hadith and
        // reference picks are checked later through the CSS.
        assertEquals("#F44336", settings.getQuranColor());
        assertEquals(0xFFF44336, ((ColorDrawable) activity.findViewById(R.id.btn_quran_color).getBackground()).getColor());

        // One plus click on the Quran size and one minus click on the Urdu size must leave the
        // stored values 25 and 19.
        activity.findViewById(R.id.btn_quranfontsize_plus).performClick();
        activity.findViewById(R.id.btn_urdufontsize_min).performClick();
        assertEquals("25", settings.getQuranFontSize());
        assertEquals("19", settings.getUrduFontSize());

        setMaxResults(activity, "40");
        assertEquals(40, settings.getMaxResults());

        // The location is read before the pick, and its five subfolders are deleted so the
        // assertion below shows the pick recreating every one of them.
        String location = settings.getStorageLocation();
        for (String dir : new String[]{"books", "temp", "import", "thumbs", "pdf"}) new File(location, dir).delete();
        activity.findViewById(R.id.tv_storageloc).performClick();
        idle();
        ListView paths = ShadowDialog.getLatestDialog().findViewById(R.id.lv_storage_locations);
        // Clicking the first entry of the storage list stores that entry as the location, as the
        // next line compares.
        paths.performItemClick(null, 0, 0);
        assertEquals(paths.getItemAtPosition(0), settings.getStorageLocation());
        for (String dir : new String[]{"books", "temp", "import", "thumbs", "pdf"}) assertTrue(new File(location, dir).isDirectory());

        // The CSS for "ur" is built from the stored settings, so it must carry the sizes 25 and 19
        // and the three colours picked above.
        String css = MaktabaUtils.getTagCSS("ur");
        assertTrue(css.contains("qr{font-family: 'Quran';font-weight: bold;font-size: 25px; color: #F44336;"));
        assertTrue(css.contains("ur{font-family: 'Urdu';font-size: 19px;"));
        assertTrue(css.contains("hd{font-family: 'Arabic';font-weight: bold;font-size: 20px; color: #9C27B0;"));
        assertTrue(css.contains("arref{font-family: 'Arabic';font-size: 22px; color: #3F51B5;"));

        // Each switch is clicked once from its starting state, giving the stored values English,
        // YES and YES.
        activity.findViewById(R.id.switch_language).performClick();
        activity.findViewById(R.id.switch_night_mode).performClick();
        activity.findViewById(R.id.switch_wifi).performClick();
        assertEquals("English", settings.getAppLanguage());
        assertEquals("YES", settings.getNightModeActive());
        assertEquals("YES", settings.getOnlyWifi());

        // A second SettingsActivity reads everything back from Settings: night mode selects
        // DarkTheme, and the font size and limit fields show the stored 25 and 40.
        SettingsActivity next = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(R.style.DarkTheme, (int) shadowOf(next).callGetThemeResId());
        assertEquals("25", ((TextView) next.findViewById(R.id.tv_quranfontsize)).getText().toString());
        assertEquals("40", ((TextView) next.findViewById(R.id.tv_max_results)).getText().toString());
    }

    @Test
    public void languageSettingShowsTheScreensInUrduOrEnglish() {
        grantStorage();
        SettingsActivity urdu = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The switch label is first compared with its Urdu text; after the click, a new activity
        // must show the English label.
        assertEquals("انگریزی زبان", ((TextView) urdu.findViewById(R.id.switch_language)).getText().toString());
        urdu.findViewById(R.id.switch_language).performClick();
        SettingsActivity english = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("English language", ((TextView) english.findViewById(R.id.switch_language)).getText().toString());
    }

    @Test
    public void emptyEntriesKeepTheLimitAndAnEmptyImportFolderIsReported() {
        grantStorage();
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // An empty entry must leave the result limit at 500.
        setMaxResults(activity, "");
        assertEquals(500, Settings.getInstance().getMaxResults());

        activity.findViewById(R.id.btn_import_books).performClick();
        assertEquals(activity.getString(R.string.import_folder_empty), ShadowToast.getTextOfLatestToast());
        // Resetting the toast shadow ensures the second assertion sees a toast from the second
        // click, shown when the import folder itself is missing.
        ShadowToast.reset();
        importDir().delete();
        activity.findViewById(R.id.btn_import_books).performClick();
        assertEquals(activity.getString(R.string.import_folder_empty), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void importRegistersBooksWithTheirCategoriesAndNewerVersionsReplace() throws Exception {
        grantStorage();
        // Two book files of category 90 are placed in the import folder before MainActivity
        // starts.
        writeBookFile(new File(importDir(), "901.mjbz"), 901, 90, "Imported One", PAGES);
        writeBookFile(new File(importDir(), "902.mjbz"), 902, 90, "Imported Two", PAGES);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String complete = activity.getString(R.string.import_complete);
        DBHelper db = DBHelper.getInstance(activity);

        activity.findViewById(R.id.import_books).performClick();
        // Import runs in the background, so the test waits for the completion toast before reading
        // the database.
        await(() -> complete.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Imported category", db.getCategory(90).getName());
        assertEquals(90, db.findBookByMJBN(902).getMJCN());
        // A registered book file is moved from the import folder into the books folder.
        assertTrue(new File(Settings.getInstance().getBooksDir(), "901.mjbz").exists());
        assertFalse(new File(importDir(), "901.mjbz").exists());

        File newer = writeBookFile(new File(importDir(), "901.mjbz"), 901, 90, "Imported One, revised", PAGES);
        // The book file is an SQLite database whose Information key/value table holds the version;
        // flag 0 opens it read-write.
        SQLiteDatabase file = SQLiteDatabase.openDatabase(newer.getPath(), null, 0);
        file.execSQL("update Information set Value = '2' where Key = 'Version'");
        file.close();
        // Without this reset the await below would match the completion toast of the first import
        // at once.
        ShadowToast.reset();
        activity.findViewById(R.id.import_books).performClick();
        await(() -> complete.equals(ShadowToast.getTextOfLatestToast()));
        Book book = db.findBookByMJBN(901);
        // The second import replaces record 901 with the newer file's version 2 and revised name.
        assertEquals(2, book.getVersion());
        assertEquals("Imported One, revised", book.getName());
    }

    @Test
    public void cancelOnTheImportDialogStopsTheImport() throws Exception {
        grantStorage();
        // Three files, so the import still has books left to handle when Cancel is clicked.
        for (int mjbn = 901; mjbn <= 903; mjbn++) writeBookFile(new File(importDir(), mjbn + ".mjbz"), mjbn, 90, "Imported " + mjbn, PAGES);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.import_books).performClick();
        android.app.AlertDialog progress = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Holding the progress bar keeps the import at its first book while Cancel is handled.
        synchronized (progress.findViewById(android.R.id.progress)) {
            // Clicks the dialog's Cancel button while the lock above is held.
            progress.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
            idle();
        }
        // A requested orientation back at SENSOR is taken as the sign that the import has ended.
        await(() -> activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        // Books remain in the import folder, and no completion toast was shown.
        assertTrue(importDir().list().length > 0);
        assertFalse(activity.getString(R.string.import_complete).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void startRegistersBookFilesWhenTheDatabaseHasNoBook() throws Exception {
        grantStorage();
        // A book file exists in the books folder, but the database holds no book.
        writeBookFile(new File(Settings.getInstance().getBooksDir(), "101.mjbz"), 101, 11, "Sample Book One", PAGES);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        DBHelper db = DBHelper.getInstance(controller.get());
        await(() -> db.findBookByMJBN(101) != null);
        // Pausing and resuming refreshes the library list after the background registration.
        controller.pause().resume();
        ListView list = controller.get().findViewById(R.id.list_library);
        // The first top-level row is the category numbered 1.
        assertEquals(1, ((Category) list.getAdapter().getItem(0)).getMJCN());
    }

    @Test
    public void startRegistersNothingWhenABookIsRecorded() throws Exception {
        grantStorage();
        // One recorded book is enough to stop the start-up scan, so book 101's file stays
        // unregistered.
        DBHelper.getInstance(app()).addBook(catalogueBook(105, 2, "Sample Book Five", ""), null);
        writeBookFile(new File(Settings.getInstance().getBooksDir(), "101.mjbz"), 101, 11, "Sample Book One", PAGES);
        Robolectric.buildActivity(MainActivity.class).setup();
        // Waits until the latest dialog has closed before checking that 101 was not added.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(DBHelper.getInstance(app()).findBookByMJBN(101));
    }

    private static void deleteFromContextMenu(ListView list, int position, boolean withPdf) {
        // Idling lets the list lay out its rows so getChildAt returns a view to long-press.
        idle();
        list.getChildAt(position).performLongClick();
        ListView menu = ShadowAlertDialog.getLatestAlertDialog().getListView();
        for (int i = 0; i < menu.getCount(); i++) {
            // Scans every context-menu entry and clicks the one whose id is the delete action.
            if (((MenuItem) menu.getItemAtPosition(i)).getItemId() == R.id.menu_action_delete) menu.performItemClick(null, i, i);
        }
        idle();
        ((CheckBox) latestDialog().findViewById(R.id.checkbox)).setChecked(withPdf);
        // The withPdf flag sets the dialog checkbox that decides whether the PDF file is deleted
        // too.
        ok();
    }

    @Test
    public void contextMenuDeletesCategoryOrBookWithTheirFiles() throws Exception {
        grantStorage();
        DBHelper db = DBHelper.getInstance(app());
        Settings settings = Settings.getInstance();
        File pdf102 = new File(settings.getPDFDir(), "102.pdf");
        File pdf104 = new File(settings.getPDFDir(), "104.pdf");
        // Books 101 and 102 sit in category 11 and book 104 in category 2; only 102 and 104 name a
        // PDF.
        for (Book book : new Book[]{catalogueBook(101, 11, "Sample Book One", ""),
                catalogueBook(102, 11, "Sample Book Two", "102.pdf"), catalogueBook(104, 2, "Sample Book Four", "104.pdf")}) {
            db.addBook(book, null);
            writeBookFile(new File(settings.getBooksDir(), book.getMJBN() + ".mjbz"), book.getMJBN(), book.getMJCN(), book.getName(), PAGES);
        }
        pdf102.createNewFile();
        pdf104.createNewFile();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list_library);

        // Deleting row 0 with the PDF box checked removes both books of category 11, the book file
        // of 102 and 102.pdf.
        deleteFromContextMenu(list, 0, true);
        assertNull(db.findBookByMJBN(101));
        assertNull(db.findBookByMJBN(102));
        // The category lookup still returns an object, but with MJCN 0.
        assertEquals(0, db.getCategory(11).getMJCN());
        assertFalse(new File(settings.getBooksDir(), "102.mjbz").exists());
        assertFalse(pdf102.exists());
        assertEquals(1, list.getAdapter().getCount());

        // Enters the one remaining row, so row 0 below is book 104.
        list.performItemClick(null, 0, 0);
        deleteFromContextMenu(list, 0, false);
        assertNull(db.findBookByMJBN(104));
        assertFalse(new File(settings.getBooksDir(), "104.mjbz").exists());
        // With the box unchecked, 104.pdf is left on disk while the record and the book file go.
        assertTrue(pdf104.exists());
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void resetRebuildsTheCatalogueFromTheBundledSql() {
        grantStorage();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DBHelper db = DBHelper.getInstance(activity);
        // Removes one catalogue book and adds a stale category, so the reset must both restore and
        // remove rows.
        db.getWritableDatabase().execSQL("delete from SyncBook where MJBN = 101");
        db.getWritableDatabase().execSQL("insert into SyncCategory (MJCN, Name) values (77, 'Stale')");

        shadowOf(activity).clickMenuItem(R.id.action_delete_other_books);
        idle();
        // Confirms the reset dialog.
        ok();
        // group_concat over the ordered subquery gives one comma-joined string, so a single
        // assertion checks the whole set of book numbers and their order.
        Cursor books = db.getReadableDatabase().rawQuery("select group_concat(MJBN) from (select MJBN from SyncBook order by MJBN)", null);
        books.moveToFirst();
        assertEquals("101,102,103,104,105", books.getString(0));
        books.close();
        assertNull(db.getSyncCategory(77));
        assertNotNull(db.getSyncCategory(12));
    }
}
