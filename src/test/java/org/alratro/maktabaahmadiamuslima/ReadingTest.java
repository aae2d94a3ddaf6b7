/*
 * Robolectric tests of reading: browsing the library tree, the text and PDF viewers, contents,
 * book info, the main menu actions, favourites, recent books and thumbnails. PDF rendering runs
 * through ShadowPdfRenderer and its page shadow. Books go straight into DBHelper through register,
 * and their book files are written with three pages whose text ends in U+064E, an Arabic vowel
 * mark, so the ihrab toggle can be seen in the loaded HTML. Most tests start an activity, act
 * through menu items or clicks, take the next started intent with next, and start the following
 * activity from that intent to follow the flow on.
 */
package org.alratro.maktabaahmadiamuslima;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.alratro.maktabaahmadiamuslima.db.DBHelper;
import org.alratro.maktabaahmadiamuslima.db.Settings;
import org.alratro.maktabaahmadiamuslima.model.Book;
import org.alratro.maktabaahmadiamuslima.model.Category;
import org.alratro.maktabaahmadiamuslima.shadows.ShadowPdfRenderer;
import org.alratro.maktabaahmadiamuslima.viewer.PDFViewerActivity;
import org.alratro.maktabaahmadiamuslima.viewer.UnicodeViewerActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Page-turn, menu and dialog results are checked through the viewer's go button text, WebView load
 * data, toasts and database reads after each step.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowPdfRenderer.class, ShadowPdfRenderer.ShadowPage.class})
public class ReadingTest extends TestSupport {

    // Each page wraps a word and a trailing U+064E in ur tags; the mark disappears when ihrab is
    // turned off.
    private static final String[] PAGES = {"<ur>one\u064E</ur>", "<ur>two\u064E</ur>", "<ur>three\u064E</ur>"};

    /** Registers a catalogue book as a download does and writes its book file (pages above). */
    private static Book register(int mjbn, int mjcn, String name, String pdf, int mjbt, boolean withFile) {
        // Tests pass MJBT 1 for text-only books and 2 or 3 for books that have a PDF; for example,
        // 104 with type 2 opens in the PDF viewer.
        Book book = catalogueBook(mjbn, mjcn, name, pdf);
        book.setMJBT(mjbt);
        DBHelper.getInstance(app()).addBook(book, null);
        // Book 105 in the browse test is registered without a file, so clicking it asks for a
        // download instead of opening a viewer.
        if (withFile) writeBookFile(new File(MaktabaUtils.getBookFilePath(mjbn)), mjbn, mjcn, name, PAGES);
        // Returns the record read back from the database rather than the object built above.
        return DBHelper.getInstance(app()).findBookByMJBN(mjbn);
    }

    /** A minimal PDF of the given pages, 300x400 points, in the PDF folder. */
    private static File writePdf(String name, int pages) throws IOException {
        // The Pages object is number 1, and each page object is numbered from 2 onward; for
        // example, 3 pages give objects 2, 3 and 4.
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n1 0 obj << /Type /Pages /Count " + pages + " >> endobj\n");
        for (int i = 0; i < pages; i++) {
            pdf.append(i + 2).append(" 0 obj << /Type /Page /Parent 1 0 R /MediaBox [0 0 300 400] >> endobj\n");
        }
        File file = new File(Settings.getInstance().getPDFDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // ISO-8859-1 writes each character of the PDF text as one byte.
            out.write(pdf.append("%%EOF\n").toString().getBytes("ISO-8859-1"));
        }
        return file;
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup drives the activity through create, start and resume before returning it.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Intent next(Activity activity, Class<?> expected) {
        // Takes the next intent the activity started, fails if it targets another class, and
        // returns it so its extras can be read or passed to start.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static Intent viewerIntent(Class<?> viewer, Book book) {
        return new Intent(app(), viewer).putExtra(Constants.BOOK, book);
    }

    private static void clickRow(ListView list, int position) {
        // The row view is fetched from the adapter, so the click works even when the list has not
        // laid out children.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Long-presses a list row and picks an item of the context menu that opens. */
    private static void contextItem(ListView list, int position, int itemId) {
        // Idling first lets the list lay out rows for the long press; the item is chosen by id,
        // and an AssertionError is thrown if the menu lacks it.
        idle();
        list.getChildAt(position).performLongClick();
        android.app.AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        ListView items = menu.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (((android.view.MenuItem) items.getAdapter().getItem(i)).getItemId() == itemId) {
                shadowOf(menu).clickOnItem(i);
                idle();
                return;
            }
        }
        throw new AssertionError("no such context menu item");
    }

    private static String page(Activity viewer) {
        // The current page number is the text of the go button.
        return ((TextView) viewer.findViewById(R.id.button_pagenav_go)).getText().toString();
    }

    @Test
    public void browseGoesDownAndUpAndOpensBooksByType() throws IOException {
        grantStorage();
        // Book 101 is text in category 11; books 104 (PDF) and 105 (no file) are in category 2.
        register(101, 11, "Sample Book One", "", 1, true);
        register(104, 2, "Sample Book Four", "104.pdf", 2, true);
        writePdf("104.pdf", 2);
        register(105, 2, "Sample Book Five", "", 1, false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.list_library);

        // The first click on row 0 leads to a level whose first row is category 11, the second
        // enters that category, and the third opens book 101 in the text viewer.
        clickRow(list, 0);
        assertEquals(11, ((Category) list.getItemAtPosition(0)).getMJCN());
        clickRow(list, 0);
        clickRow(list, 0);
        assertEquals(101, ((Book) next(main, UnicodeViewerActivity.class).getSerializableExtra(Constants.BOOK)).getMJBN());
        // Two back presses return to the top level with its 2 rows; a third at the top shows the
        // exit dialog.
        main.onBackPressed();
        main.onBackPressed();
        assertEquals(2, list.getCount());
        main.onBackPressed();
        assertEquals(main.getString(R.string.exit_message), dialogMessage());

        // Row 1 leads to books 104 and 105; row 0 opens 104 in the PDF viewer.
        clickRow(list, 1);
        clickRow(list, 0);
        assertEquals(104, ((Book) next(main, PDFViewerActivity.class).getSerializableExtra(Constants.BOOK)).getMJBN());
        // Book 105 has no file, so no activity starts and a download prompt is shown instead.
        clickRow(list, 1);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.download_mjb_book), dialogMessage());
    }

    /** Data shown by the pager's pages (the current one and its neighbours). */
    private static String shownPages(Activity viewer) {
        // Idling lets the pager create its page views before their WebViews are read.
        idle();
        ViewPager pager = viewer.findViewById(R.id.pager_book);
        StringBuilder data = new StringBuilder();
        // The pager holds the current page and its neighbours, so the text of nearby pages appears
        // too and the tests use contains.
        for (int i = 0; i < pager.getChildCount(); i++) {
            data.append(shadowOf((WebView) pager.getChildAt(i)).getLastLoadDataWithBaseURL().data);
        }
        return data.toString();
    }

    @Test
    public void textViewerTurnsPagesTogglesIrabAndBarSharesAndRecordsExit() {
        Book book = register(101, 11, "Sample Book One", "", 1, true);
        UnicodeViewerActivity viewer = start(UnicodeViewerActivity.class, viewerIntent(UnicodeViewerActivity.class, book));
        assertEquals("1", page(viewer));
        assertTrue(shownPages(viewer).contains("one\u064E"));
        // On page 1, "previous" keeps the page and shows the first-page toast; on page 3, "next"
        // keeps it and shows the last-page toast.
        viewer.findViewById(R.id.button_pagenav_prev).performClick();
        assertEquals("1", page(viewer));
        assertEquals("آپ پہلے ہی اول صفحہ پہ ہیں", ShadowToast.getTextOfLatestToast());
        viewer.findViewById(R.id.button_pagenav_next).performClick();
        assertEquals("2", page(viewer));
        viewer.findViewById(R.id.button_pagenav_last).performClick();
        assertEquals("3", page(viewer));
        viewer.findViewById(R.id.button_pagenav_next).performClick();
        assertEquals("3", page(viewer));
        assertEquals("آپ پہلے ہی آخری صفحہ پہ ہیں", ShadowToast.getTextOfLatestToast());
        viewer.findViewById(R.id.button_pagenav_first).performClick();
        assertEquals("1", page(viewer));

        // The go prompt rejects an empty entry with a toast, leaves the page at 1 for 4, which is
        // past the 3 pages, and moves to page 2 for 2.
        viewer.findViewById(R.id.button_pagenav_go).performClick();
        answer("");
        assertEquals(viewer.getString(R.string.wrong_page_no), ShadowToast.getTextOfLatestToast());
        viewer.findViewById(R.id.button_pagenav_go).performClick();
        answer("4");
        assertEquals("1", page(viewer));
        viewer.findViewById(R.id.button_pagenav_go).performClick();
        answer("2");
        assertEquals("2", page(viewer));

        // Turning ihrab off reloads the pages without U+064E, and a second click brings the mark
        // back.
        shadowOf(viewer).clickMenuItem(R.id.action_ihrab);
        String plain = shownPages(viewer);
        assertTrue(plain.contains("two") && !plain.contains("\u064E"));
        shadowOf(viewer).clickMenuItem(R.id.action_ihrab);
        assertTrue(shownPages(viewer).contains("two\u064E"));

        shadowOf(viewer).clickMenuItem(R.id.action_navigation_show);
        assertEquals(View.GONE, viewer.findViewById(R.id.layout_navigation).getVisibility());
        shadowOf(viewer).clickMenuItem(R.id.action_navigation_show);
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.layout_navigation).getVisibility());

        // The shared text carries the book number, the current page 2 and the viewer kind.
        shadowOf(viewer).clickMenuItem(R.id.action_share_page);
        Intent share = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("read-book-101&page=2&viewer=text"));

        // Exiting the book finishes the viewer and records it first among recent books, with page
        // 2.
        shadowOf(viewer).clickMenuItem(R.id.action_exit_book);
        assertTrue(viewer.isFinishing());
        List<Book> recent = DBHelper.getInstance(app()).getRecentBooks();
        assertEquals(101, recent.get(0).getMJBN());
        assertEquals(2, recent.get(0).getPageNo());
    }

    @Test
    public void pageRestoredAfterARotationIsAppliedOnlyAtTheNextResume() throws IOException {
        Book book = register(101, 11, "Sample Book One", "", 1, true);
        ActivityController<UnicodeViewerActivity> controller = Robolectric.buildActivity(UnicodeViewerActivity.class, viewerIntent(UnicodeViewerActivity.class, book)).setup();
        // Moves to page 2 before the recreate, so the restored state has a page to carry over.
        controller.get().findViewById(R.id.button_pagenav_next).performClick();
        UnicodeViewerActivity viewer = controller.recreate().get();
        assertEquals("2", page(viewer));
        viewer.findViewById(R.id.button_pagenav_next).performClick();
        // Opening book info takes the viewer through pause and stop, so the restart and resume
        // below apply the restored page.
        shadowOf(viewer).clickMenuItem(R.id.action_info);
        controller.pause().stop().restart().resume();
        assertEquals("3", page(viewer));
        // After the resume exactly one descriptor is open on the book file, and after destroy none
        // is open.
        assertEquals(1, openHandles(new File(MaktabaUtils.getBookFilePath(101))));
        controller.pause().stop().destroy();
        assertEquals(0, openHandles(new File(MaktabaUtils.getBookFilePath(101))));
    }

    /** How many file handles of this process are open on the file. */
    private static int openHandles(File file) throws IOException {
        // Counts entries of /proc/self/fd whose link target equals the file's real path.
        int count = 0;
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                if (Files.readSymbolicLink(fd.toPath()).equals(file.toPath().toRealPath())) count++;
            } catch (IOException closedMeanwhile) {
            }
        }
        return count;
    }

    @Test
    public void pdfViewerShowsPdfPagesAndSwitchesViewersAtTheSamePage() throws IOException {
        // Book 102 has type 3, a book file and a 3-page PDF, so it can open in either viewer.
        Book book = register(102, 11, "Sample Book Two", "102.pdf", 3, true);
        writePdf("102.pdf", 3);
        PDFViewerActivity pdf = start(PDFViewerActivity.class, viewerIntent(PDFViewerActivity.class, book).putExtra(Constants.CURRENT_PAGE, 2));
        idle();
        ViewPager pager = pdf.findViewById(R.id.pager_book);
        assertTrue(pager.getChildCount() > 0);
        // The first pager child shows a bitmap of 300 by 400, the MediaBox size written by
        // writePdf.
        BitmapDrawable shown = (BitmapDrawable) ((ImageView) pager.getChildAt(0)).getDrawable();
        assertEquals(300, shown.getBitmap().getWidth());
        assertEquals(400, shown.getBitmap().getHeight());
        assertEquals("2", page(pdf));

        // Switching viewers finishes the PDF viewer and passes page 2 to the text viewer; after
        // one "next", switching back opens the PDF viewer at page 3.
        shadowOf(pdf).clickMenuItem(R.id.action_switch);
        Intent text = next(pdf, UnicodeViewerActivity.class);
        assertTrue(pdf.isFinishing());
        UnicodeViewerActivity unicode = start(UnicodeViewerActivity.class, text);
        assertEquals("2", page(unicode));
        unicode.findViewById(R.id.button_pagenav_next).performClick();
        shadowOf(unicode).clickMenuItem(R.id.action_switch);
        assertEquals("3", page(start(PDFViewerActivity.class, next(unicode, PDFViewerActivity.class))));

        // Overwrites the PDF with bytes that are not a PDF, so create alone makes the viewer
        // finish with the not-opened toast.
        Files.write(new File(Settings.getInstance().getPDFDir(), "102.pdf").toPath(), "broken".getBytes());
        PDFViewerActivity broken = Robolectric.buildActivity(PDFViewerActivity.class, viewerIntent(PDFViewerActivity.class, book)).create().get();
        assertTrue(broken.isFinishing());
        assertEquals(broken.getString(R.string.pdf_not_opened), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void contentsGoDownUpAndOpenTheViewerAtATitlesPage() {
        Book book = register(101, 11, "Sample Book One", "", 1, true);
        UnicodeViewerActivity viewer = start(UnicodeViewerActivity.class, viewerIntent(UnicodeViewerActivity.class, book));
        shadowOf(viewer).clickMenuItem(R.id.action_toc);
        TOCActivity toc = start(TOCActivity.class, next(viewer, TOCActivity.class));
        ListView list = toc.findViewById(R.id.list_toc);
        idle();
        // The top level of the contents has 2 titles; the first has no children, so its expand
        // image is hidden.
        assertEquals(2, list.getChildCount());
        assertEquals("Second chapter", ((TextView) list.getChildAt(1).findViewById(R.id.toc_item_name)).getText().toString());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.toc_item_image).getVisibility());
        // Clicking the second title's image lists its one child.
        list.getChildAt(1).findViewById(R.id.toc_item_image).performClick();
        idle();
        assertEquals(1, list.getCount());
        assertEquals("Section of the second", ((TextView) list.getChildAt(0).findViewById(R.id.toc_item_name)).getText().toString());
        clickRow(list, 0);
        // Clicking the child opens the text viewer at the child's page 3.
        assertEquals(3, next(toc, UnicodeViewerActivity.class).getIntExtra(Constants.CURRENT_PAGE, 0));
        // The first back press returns to the 2 top titles without finishing, and the second
        // finishes the activity.
        toc.onBackPressed();
        assertEquals(2, list.getCount());
        assertFalse(toc.isFinishing());
        toc.onBackPressed();
        assertTrue(toc.isFinishing());
    }

    @Test
    public void bookInfoFromTheViewerMenuShowsTheBook() {
        Book book = register(101, 11, "Sample Book One", "", 1, true);
        UnicodeViewerActivity viewer = start(UnicodeViewerActivity.class, viewerIntent(UnicodeViewerActivity.class, book));
        shadowOf(viewer).clickMenuItem(R.id.action_info);
        BookInfoActivity info = start(BookInfoActivity.class, next(viewer, BookInfoActivity.class));
        // The page count shows "3", and the description is empty.
        String[] expected = {"Sample Book One", "Author A", "Publisher A", "3", ""};
        int[] views = {R.id.tv_book_name, R.id.tv_book_author, R.id.tv_book_publisher, R.id.tv_book_page, R.id.tv_book_description};
        for (int i = 0; i < views.length; i++) {
            assertEquals(expected[i], ((TextView) info.findViewById(views[i])).getText().toString());
        }
    }

    @Test
    public void aboutShareAndMoreAppsFromTheMainMenu() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_about);
        AboutActivity about = start(AboutActivity.class, next(main, AboutActivity.class));
        assertEquals(main.getString(R.string.app_name), ((TextView) about.findViewById(R.id.tv_app_name)).getText().toString());
        assertEquals(BuildConfig.VERSION_NAME, ((TextView) about.findViewById(R.id.tv_version)).getText().toString());

        shadowOf(main).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The share action wraps an ACTION_SEND intent in a chooser whose text starts with the
        // app's share string.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(main.getString(R.string.share_the_app)));
        shadowOf(main).clickMenuItem(R.id.action_more_apps);
        Intent more = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertTrue(more.getData().toString().startsWith("https://play.google.com/store/apps/dev"));
    }

    @Test
    public void favouritesAddListOpenDeleteSearchAndClear() throws IOException {
        Book book = register(102, 11, "Sample Book Two", "102.pdf", 3, true);
        writePdf("102.pdf", 3);
        UnicodeViewerActivity viewer = start(UnicodeViewerActivity.class, viewerIntent(UnicodeViewerActivity.class, book).putExtra(Constants.CURRENT_PAGE, 2));
        // Adds a favourite named "Chapter two" at page 2 and then one named "Chapter three" at
        // page 3.
        shadowOf(viewer).clickMenuItem(R.id.action_favorite);
        answer("Chapter two");
        viewer.findViewById(R.id.button_pagenav_next).performClick();
        shadowOf(viewer).clickMenuItem(R.id.action_favorite);
        answer("Chapter three");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_favorite);
        FavoriteActivity favorites = start(FavoriteActivity.class, next(main, FavoriteActivity.class));
        ListView list = favorites.findViewById(R.id.list_recent_books);
        idle();
        // Row 1 holds the first favourite, so the newer "Chapter three" is row 0.
        View row = list.getChildAt(1);
        assertEquals("Chapter two", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Sample Book Two", ((TextView) row.findViewById(R.id.tv_book_name)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.tv_book_page)).getText().toString().endsWith("2"));

        // Row 1 opens the text viewer at page 2, and its context menu opens the PDF viewer at the
        // same page; row 0 opens page 3.
        clickRow(list, 1);
        assertEquals("2", page(start(UnicodeViewerActivity.class, next(favorites, UnicodeViewerActivity.class))));
        contextItem(list, 1, R.id.menu_pdf_viewer);
        assertEquals("2", page(start(PDFViewerActivity.class, next(favorites, PDFViewerActivity.class))));
        contextItem(list, 0, R.id.menu_unicode_viewer);
        assertEquals("3", page(start(UnicodeViewerActivity.class, next(favorites, UnicodeViewerActivity.class))));
        contextItem(list, 0, R.id.menu_action_search);
        // The search scope passed to SearchActivity is a list whose first book is 102.
        List<?> scope = (List<?>) next(favorites, SearchActivity.class).getSerializableExtra(Constants.SEARCH_SCOPE);
        assertEquals(102, ((Book) scope.get(0)).getMJBN());

        // Deleting row 0 removes "Chapter three" and leaves one favourite, both in the list and in
        // the database.
        contextItem(list, 0, R.id.menu_action_delete);
        assertEquals(1, list.getCount());
        assertEquals("Chapter two", DBHelper.getInstance(app()).getFavorites().get(0).getTitle());
        assertEquals(1, DBHelper.getInstance(app()).getFavorites().size());

        // Remove-all needs the confirmation dialog's OK before the list and table are empty.
        shadowOf(favorites).clickMenuItem(R.id.action_remove);
        ok();
        assertEquals(0, list.getCount());
        assertTrue(DBHelper.getInstance(app()).getFavorites().isEmpty());
    }

    @Test
    public void recentBooksListOpenDeleteAndClear() {
        Book one = register(101, 11, "Sample Book One", "", 1, true);
        register(105, 11, "Sample Book Five", "", 1, true);
        UnicodeViewerActivity viewer = start(UnicodeViewerActivity.class, viewerIntent(UnicodeViewerActivity.class, one).putExtra(Constants.CURRENT_PAGE, 3));
        // Exiting at page 3 records book 101; book 105 is then added directly, so it is the newer
        // entry and shows as row 0.
        shadowOf(viewer).clickMenuItem(R.id.action_exit_book);
        DBHelper.getInstance(app()).addRecentBook(DBHelper.getInstance(app()).findBookByMJBN(105));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_recent_books);
        RecentBooksActivity recent = start(RecentBooksActivity.class, next(main, RecentBooksActivity.class));
        ListView list = recent.findViewById(R.id.list_recent_books);
        idle();
        assertEquals(2, list.getChildCount());
        View row = list.getChildAt(1);
        assertEquals("Sample Book One", ((TextView) row.findViewById(R.id.tv_book_name)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.tv_book_page)).getText().toString().endsWith("3"));
        // Opening the recent entry for 101 starts the text viewer at its saved page 3.
        clickRow(list, 1);
        assertEquals("3", page(start(UnicodeViewerActivity.class, next(recent, UnicodeViewerActivity.class))));

        // Deleting row 0 removes 105 and leaves 101 as the only recent book.
        contextItem(list, 0, R.id.menu_action_delete);
        assertEquals(1, list.getCount());
        assertEquals(101, DBHelper.getInstance(app()).getRecentBooks().get(0).getMJBN());
        shadowOf(recent).clickMenuItem(R.id.action_remove);
        ok();
        assertEquals(0, list.getCount());
        assertTrue(DBHelper.getInstance(app()).getRecentBooks().isEmpty());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void thumbnailIsDrawnFromThePdfsFirstPageOrLeftAlone() throws Exception {
        writePdf("102.pdf", 3);
        ImageView view = new ImageView(app());
        // get waits for the background work; the idle after it runs the main-thread step that sets
        // the image.
        new ThumbLoaderTask(view).execute("102", "102.pdf").get();
        idle();
        assertTrue(new File(Settings.getInstance().getThumbsDir(), "102.jpg").length() > 0);
        // The thumbnail drawn from the 300-point-wide first page is 150 pixels wide.
        assertEquals(150, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());

        ImageView without = new ImageView(app());
        without.setImageResource(R.drawable.ic_action_folder);
        android.graphics.drawable.Drawable before = without.getDrawable();
        // An empty PDF name leaves the existing drawable in place and writes no thumbnail file.
        new ThumbLoaderTask(without).execute("101", "").get();
        idle();
        assertSame(before, without.getDrawable());
        assertFalse(new File(Settings.getInstance().getThumbsDir(), "101.jpg").exists());
    }
}
