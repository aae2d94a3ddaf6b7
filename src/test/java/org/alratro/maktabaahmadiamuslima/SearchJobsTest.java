/*
 * Tests the library's search features end to end under Robolectric. The main menu, the library's
 * context menu and a viewer's menu each open the search screen. There, the scope dialog, the
 * option buttons and a submitted query build a SearchOptions that travels by intent to the results
 * list, then to a viewer, or to the background SearchService. Helpers register catalogue books,
 * lay lists out at a fixed size so their rows exist, and wait for the results screen's AsyncTask
 * by reading its private field. The last three tests check the matching rules directly on one
 * rules book file through BookReader.search, QueryBuilder and SearchTask's query.
 */
package org.alratro.maktabaahmadiamuslima;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.alratro.maktabaahmadiamuslima.db.BookReader;
import org.alratro.maktabaahmadiamuslima.db.DBHelper;
import org.alratro.maktabaahmadiamuslima.db.Settings;
import org.alratro.maktabaahmadiamuslima.model.Book;
import org.alratro.maktabaahmadiamuslima.model.Category;
import org.alratro.maktabaahmadiamuslima.model.LibraryItem;
import org.alratro.maktabaahmadiamuslima.model.SearchResult;
import org.alratro.maktabaahmadiamuslima.model.SearchResultCollection;
import org.alratro.maktabaahmadiamuslima.search.QueryBuilder;
import org.alratro.maktabaahmadiamuslima.search.SearchMatch;
import org.alratro.maktabaahmadiamuslima.search.SearchOptions;
import org.alratro.maktabaahmadiamuslima.search.SearchTask;
import org.alratro.maktabaahmadiamuslima.search.SearchType;
import org.alratro.maktabaahmadiamuslima.service.SearchService;
import org.alratro.maktabaahmadiamuslima.viewer.PDFViewerActivity;
import org.alratro.maktabaahmadiamuslima.viewer.UnicodeViewerActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import static org.alratro.maktabaahmadiamuslima.search.SearchMatch.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Search in books, find a book, background search, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest extends TestSupport {

    /**
     * KAF_BOOK and KEHEH_BOOK are equal except in their first character. The tests below show that
     * searching for KEHEH_BOOK finds text holding KAF_BOOK only when similar letters are ignored.
     */
    private static final String KAF_BOOK = "\u0643\u062a\u0627\u0628", KEHEH_BOOK = "\u06a9\u062a\u0627\u0628";
    /**
     * In BookReader hits these pages count from 1. Page 3's "alphabet" matches "alpha" only
     * without whole words, page 5 holds quotes and parentheses, and page 6 holds "key" five times
     * to test how many matches the highlighter marks.
     */
    private static final String[] RULE_PAGES = {"alpha beta gamma", "gamma beta alpha", "alphabet soup",
            KAF_BOOK + " one", "it's don't (sic)",
            "one two three four five six seven eight key a b c d e f g h i j k l key m key n key o key p q r"};

    /** Registers a catalogue book and, given pages, writes its book file. */
    private static void register(int mjbn, int mjcn, String name, String pdf, String... pages) {
        // null is passed for the category list here, while the test that needs a category not yet
        // in the catalogue passes a one-item list instead.
        DBHelper.getInstance(app()).addBook(catalogueBook(mjbn, mjcn, name, pdf), null);
        // A book registered without pages gets no book file, and no such book ever shows up among
        // the hits in these tests, for example Sample Book Three.
        if (pages.length > 0)
            writeBookFile(new File(Settings.getInstance().getBooksDir() + "/" + mjbn + ".mjbz"), mjbn, mjcn, name, pages);
    }

    /**
     * getNextStartedActivity consumes the intent that the last start left on the shadow. Building
     * the target with that same intent lets its extras reach the new activity's setup.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The SearchView of the activity's options menu, as its onCreateOptionsMenu wires it. */
    private static SearchView searchView(AppCompatActivity activity) {
        // A fresh MenuBuilder takes the place of the real options menu. Calling
        // onCreateOptionsMenu on it inflates the search item and its action view, which the tests
        // then drive with setQuery(text, true) to submit.
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        return (SearchView) menu.findItem(R.id.search).getActionView();
    }

    /**
     * ListView creates row views only during layout, so getChildAt returns null until measure and
     * layout run. A height of 2000 pixels leaves room for every row these tests read.
     */
    private static ListView laidOut(View list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return (ListView) list;
    }

    /**
     * The long press raises a platform android.app.AlertDialog, not the androidx one that
     * latestDialog returns. clickOnItem picks the menu item by index, and idle then runs the work
     * it posted.
     */
    private static void longPressAndChoose(ListView list, int row, int item) {
        list.getChildAt(row).performLongClick();
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
        idle();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Showing a dialog fragment commits its transaction later, so executePendingTransactions is
     * needed before findFragmentByTag("Scope") can return the fragment and its view.
     */
    private static View scopeDialog(SearchActivity search) {
        search.findViewById(R.id.btn_scope_add).performClick();
        search.getFragmentManager().executePendingTransactions();
        return ((DialogFragment) search.getFragmentManager().findFragmentByTag("Scope")).getView();
    }

    /**
     * searchOperation is private, so it is read by reflection. The loop polls up to 500 times with
     * 10 ms sleeps, which is about five seconds. If the task never finishes, the loop just ends
     * and the assertions see whatever rows were bound.
     */
    private static ListView waitForSearch(SearchResultListActivity results) throws Exception {
        Field field = SearchResultListActivity.class.getDeclaredField("searchOperation");
        field.setAccessible(true);
        AsyncTask<?, ?, ?> task = (AsyncTask<?, ?, ?>) field.get(results);
        // The task works on a background thread, and idle runs what it posts to the main looper,
        // such as its result callback.
        for (int i = 0; i < 500 && task.getStatus() != AsyncTask.Status.FINISHED; i++) {
            idle();
            Thread.sleep(10);
        }
        return laidOut(results.findViewById(R.id.list_search_result_collection));
    }

    /** Summary rows as "book count", hit rows as "counter page", as the list shows them. */
    private static String rows(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A row is a summary row when layout_summary is visible. For example, "Sample Book One
            // 2|1 1|2 3|" reads as a summary with count 2, then hit 1 on page 1 and hit 2 on page
            // 3.
            sb.append(row.findViewById(R.id.layout_summary).getVisibility() == View.VISIBLE
                    ? text(row.findViewById(R.id.text_book_name)) + " " + text(row.findViewById(R.id.text_result_count))
                    : text(row.findViewById(R.id.text_counter)) + " " + text(row.findViewById(R.id.text_page_no))).append('|');
        }
        return sb.toString();
    }

    /** Submits "x" and gives the options of the results screen it starts. */
    private static String submitted(SearchActivity search) {
        // Each call consumes the started intent, so two calls in a row each see their own submit.
        // A result such as "AnyWord OnlyTitles true false 1" lists the match, the type,
        // ignoreChars, wholeWords and the size of the scope.
        searchView(search).setQuery("x", true);
        SearchOptions o = (SearchOptions) shadowOf(search).getNextStartedActivity().getSerializableExtra(Constants.SEARCH_OPTIONS);
        return o.getSearchMatch() + " " + o.getSearchType() + " " + o.isIgnoreChars() + " " + o.isWholeWords() + " " + o.getSearchScope().size();
    }

    private static SearchOptions options(String text, SearchMatch match, boolean wholeWords, boolean similar,
                                         SearchType type, int... categories) {
        SearchOptions options = new SearchOptions();
        options.setSearchText(text);
        options.setSearchMatch(match);
        options.setWholeWords(wholeWords);
        options.setIgnoreChars(similar);
        options.setSearchType(type);
        ArrayList<LibraryItem> scope = new ArrayList<>();
        // Each category number is looked up in the catalogue. With no numbers the scope is empty,
        // which the direct BookReader, QueryBuilder and SearchTask tests use.
        for (int mjcn : categories) scope.add(DBHelper.getInstance(app()).getCategory(mjcn));
        options.setSearchScope(scope);
        return options;
    }

    private static SearchOptions options(String text, SearchMatch match, boolean wholeWords, boolean similar) {
        return options(text, match, wholeWords, similar, SearchType.CompleteBook);
    }

    /** "page {snippet} ..." of BookReader.search on the rules book. */
    private static String hits(SearchOptions options, boolean snippets) {
        // The rules file is written by each test that calls this method. The catalogue book passed
        // to search has number 1, the same as the file.
        BookReader reader = new BookReader(app(), app().getFilesDir() + "/rules.mjbz");
        StringBuilder sb = new StringBuilder();
        // The output lists the page, then the summary in braces if snippets is true, for example
        // "1 {...}". The trailing space is trimmed at the end.
        for (SearchResult hit : reader.search(options, catalogueBook(1, 1, "Rules", "")))
            sb.append(hit.getPageNo()).append(snippets ? " {" + hit.getSummary() + "}" : "").append(' ');
        reader.close();
        return sb.toString().trim();
    }

    private static String likePages(SQLiteDatabase db, SearchOptions options) {
        StringBuilder sb = new StringBuilder();
        // SearchTask's query runs as raw SQL straight on the book file. Column 0 is read as the
        // page number, and try-with-resources closes the cursor.
        try (Cursor cursor = db.rawQuery(new SearchTask().buildQuery(options), null)) {
            while (cursor.moveToNext()) sb.append(cursor.getInt(0)).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void searchFromMainMenuListsEachBooksHitsAndOpensAHitAtItsPage() throws Exception {
        grantStorage();
        register(101, 11, "Sample Book One", "", "alpha beta gamma", "beta then alpha", "alpha x beta");
        register(103, 12, "Sample Book Three", "");
        register(105, 2, "Sample Book Five", "", "nothing", "alpha and beta");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_search);
        SearchActivity search = next(main, SearchActivity.class);
        View dialog = scopeDialog(search);
        dialog.findViewById(R.id.btn_select_all).performClick();
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals("Category One, Category Two", text(search.findViewById(R.id.text_search_scope)));
        search.findViewById(R.id.rdo_order_match).performClick();
        search.findViewById(R.id.chk_whole_words).performClick();
        // The query has leading, trailing and repeated spaces. The sent options show them trimmed
        // and collapsed to "alpha beta".
        searchView(search).setQuery("  alpha   beta ", true);

        SearchResultListActivity results = next(search, SearchResultListActivity.class);
        SearchOptions sent = (SearchOptions) results.getIntent().getSerializableExtra(Constants.SEARCH_OPTIONS);
        assertEquals("alpha beta", sent.getSearchText());
        assertEquals(OrderMatch, sent.getSearchMatch());
        assertTrue(sent.isWholeWords() && !sent.isIgnoreChars() && sent.getSearchType() == SearchType.CompleteBook);
        ListView list = waitForSearch(results);
        // With order and whole words, Book One hits page 1 ("alpha beta gamma") and page 3 ("alpha
        // x beta"), but not page 2, where beta comes first. Book Five hits page 2.
        assertEquals("Sample Book One 2|1 1|2 3|Sample Book Five 1|3 2|", rows(list));
        // Position 2 is Book One's page-3 hit. Each matched word is marked on its own, and the
        // words between them stay unmarked.
        assertEquals("<font color='#ff0000'>alpha</font>  x <font color='#ff0000'>beta</font> ",
                ((SearchResult) list.getItemAtPosition(2)).getSummary());
        String title = text(results.getSupportActionBar().getCustomView().findViewById(R.id.title_text));
        // The title starts with 2, the number of books with hits, and contains 3, the total number
        // of hits.
        assertTrue(title, title.startsWith("2 ") && title.contains(" 3 "));

        // Clicking the page-3 hit sends the book, the page and the same options to the viewer.
        list.performItemClick(list.getChildAt(2), 2, 2);
        Intent viewer = shadowOf(results).getNextStartedActivity();
        assertEquals(UnicodeViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(101, ((Book) viewer.getSerializableExtra(Constants.BOOK)).getMJBN());
        assertEquals(3, viewer.getIntExtra(Constants.CURRENT_PAGE, 0));
        assertEquals("alpha beta", ((SearchOptions) viewer.getSerializableExtra(Constants.SEARCH_OPTIONS)).getSearchText());

        // The viewer's menu searches again in that book.
        UnicodeViewerActivity reader = Robolectric.buildActivity(UnicodeViewerActivity.class, viewer).setup().get();
        shadowOf(reader).clickMenuItem(R.id.action_search_in_book);
        // Searching from a viewer sets the scope to that one book, so the scope text is the book's
        // name.
        assertEquals("Sample Book One", text(next(reader, SearchActivity.class).findViewById(R.id.text_search_scope)));
    }

    @Test
    public void findBookListsMatchesBySimilarLettersOrAuthorAndOpensEitherViewer() throws Exception {
        grantStorage();
        // The book is stored under KEHEH_BOOK, but the KAF_BOOK query below still finds it as the
        // single match.
        register(101, 11, KEHEH_BOOK + " one", "", "page");
        register(102, 11, "Sample Book Two", "102.pdf", "page");
        register(105, 2, "Sample Book Five", "");
        // The PDF file has to exist on disk for book 102. The long-press menu then offers the PDF
        // viewer as item 0 and the text viewer as item 1.
        new File(Settings.getInstance().getPDFDir()).mkdirs();
        assertTrue(new File(Settings.getInstance().getPDFDir(), "102.pdf").createNewFile());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_find_book);
        FindBookActivity find = next(main, FindBookActivity.class);
        SearchView searchView = searchView(find);

        searchView.setQuery(KAF_BOOK, true);
        ListView list = laidOut(find.findViewById(R.id.list_found_books));
        assertEquals(1, list.getCount());
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent viewer = shadowOf(find).getNextStartedActivity();
        assertEquals(UnicodeViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(101, ((Book) viewer.getSerializableExtra(Constants.BOOK)).getMJBN());

        // All three books share "Author A", so the author query lists every book, including Sample
        // Book Five, which has no pages.
        searchView.setQuery("Author A", true);
        list = laidOut(find.findViewById(R.id.list_found_books));
        assertEquals("Sample Book Two", text(list.getChildAt(1).findViewById(R.id.tv_book_name)));
        assertEquals(3, list.getCount());
        longPressAndChoose(list, 1, 0);
        viewer = shadowOf(find).getNextStartedActivity();
        assertEquals(PDFViewerActivity.class.getName(), viewer.getComponent().getClassName());
        longPressAndChoose(list, 1, 1);
        viewer = shadowOf(find).getNextStartedActivity();
        assertEquals(UnicodeViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(102, ((Book) viewer.getSerializableExtra(Constants.BOOK)).getMJBN());
    }

    @Test
    public void backgroundSearchSendsEachBooksHitsThenFinished() throws Exception {
        grantStorage();
        register(101, 11, "Sample Book One", "", "alpha beta", "alpha", "none");
        register(103, 12, "Sample Book Three", "");
        register(105, 2, "Sample Book Five", "", "x", "alpha");
        List<String> sent = new ArrayList<>();
        // A null handler makes send call onReceiveResult on the sending thread, so the list is
        // locked both here and where it is read.
        ResultReceiver receiver = new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int code, Bundle data) {
                SearchResultCollection hits = (SearchResultCollection) data.getSerializable(Constants.SEARCH_RESULTS);
                synchronized (sent) {
                    sent.add(code + " " + Math.round(data.getFloat(Constants.SEARCH_PROGRESS)) + " "
                            + data.getInt(Constants.TOTAL_BOOKS)
                            + (hits == null ? "" : " " + hits.getBookName() + " " + hits.getAuthorName() + " " + hits.size()));
                }
            }
        };
        Intent intent = new Intent(app(), SearchService.class)
                .putExtra(Constants.SEARCH_OPTIONS, options("alpha", AllWords, false, false, SearchType.CompleteBook, 1, 2))
                .putExtra("reciever", receiver);
        Robolectric.buildService(SearchService.class, intent).create().startCommand(0, 1);
        for (int i = 0; i < 500 && sent.size() < 3; i++) {
            idle();
            Thread.sleep(10);
        }
        // There is one code-0 message per book with hits, and Sample Book Three, which has no
        // file, sends none. A last code-1 message carries no collection.
        assertEquals("[0 33 1 Sample Book One Author A 2, 0 100 2 Sample Book Five Author A 1, 1 100 2]", sent.toString());
    }

    @Test
    public void searchScreenTakesScopeFromContextMenuOrDialogAndRefusesEmptyTextOrScope() {
        grantStorage();
        register(101, 11, "Sample Book One", "");
        register(105, 2, "Sample Book Five", "");
        Category three = new Category();
        three.setMJCN(3);
        three.setName("Category Three");
        three.setSortKey(3);
        // A third category is added so that the scope dialog lists three rows.
        DBHelper.getInstance(app()).addBook(catalogueBook(106, 3, "Sample Book Six", ""), Collections.singletonList(three));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Item 0 of the first library row's menu opens search scoped to that row, "Category One".
        longPressAndChoose(laidOut(main.findViewById(R.id.list_library)), 0, 0);
        SearchActivity search = next(main, SearchActivity.class);
        TextView scope = search.findViewById(R.id.text_search_scope);
        assertEquals("Category One", text(scope));

        View dialog = scopeDialog(search);
        ListView categories = laidOut(dialog.findViewById(R.id.list_search_scope));
        assertEquals(3, categories.getCount());
        // The dialog's ticks start from the current scope, and cancel then throws away the
        // select-all.
        assertTrue(((android.widget.CheckBox) categories.getChildAt(0).findViewById(R.id.checkbox)).isChecked());
        dialog.findViewById(R.id.btn_select_all).performClick();
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertEquals("Category One", text(scope));
        search.findViewById(R.id.rdo_anyword).performClick();
        search.findViewById(R.id.rdo_index).performClick();
        search.findViewById(R.id.chk_ignore_chars).performClick();
        // The index button maps to OnlyTitles, and the scope still holds one category.
        assertEquals("AnyWord OnlyTitles true false 1", submitted(search));
        search.findViewById(R.id.rdo_fullmatch).performClick();
        search.findViewById(R.id.rdo_complete_book).performClick();
        assertEquals("FullMatch CompleteBook true false 1", submitted(search));

        dialog = scopeDialog(search);
        categories = laidOut(dialog.findViewById(R.id.list_search_scope));
        // Shows a row and a half; scrolling on binds the third category to the first row's view.
        int row = categories.getChildAt(0).getHeight();
        categories.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(row * 3 / 2, View.MeasureSpec.EXACTLY));
        categories.layout(0, 0, 480, row * 3 / 2);
        // Scrolling one pixel short of a row and a half rebinds a row view. The scope left after
        // OK shows that the choice follows categories, not the views that were reused.
        categories.scrollListBy(row * 3 / 2 - 1);
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals("Category One", text(scope));

        dialog = scopeDialog(search);
        // Unselecting every category empties the scope, and its text becomes an empty string.
        dialog.findViewById(R.id.btn_unselect_all).performClick();
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals("", text(scope));

        int toasts = ShadowToast.shownToastCount();
        searchView(search).setQuery("alpha", true);
        String noScope = ShadowToast.getTextOfLatestToast();
        search.onQueryTextSubmit("");
        // An empty scope and an empty query each raise their own toast with a different message.
        // Neither one starts the results screen.
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        assertNotEquals(noScope, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(search).getNextStartedActivity());
    }

    @Test
    public void resultsStopAtMaxResultsAndBackAsksBeforeStoppingARunningSearch() throws Exception {
        grantStorage();
        register(101, 11, "Sample Book One", "", "alpha", "beta alpha");
        register(105, 2, "Sample Book Five", "", "alpha");
        // With a limit of 1, the search stops after Book One. Its two hits are all listed, and
        // Book Five is never reached, as the rows and the toast show.
        Settings.getInstance().setMaxResults(1);
        Intent intent = new Intent(app(), SearchResultListActivity.class)
                .putExtra(Constants.SEARCH_OPTIONS, options("alpha", AllWords, false, false, SearchType.CompleteBook, 1, 2));
        SearchResultListActivity results = Robolectric.buildActivity(SearchResultListActivity.class, intent).setup().get();
        ListView list = waitForSearch(results);
        assertEquals("Sample Book One 2|1 1|2 2|", rows(list));
        assertNotNull(ShadowToast.getTextOfLatestToast());
        String title = text(results.getSupportActionBar().getCustomView().findViewById(R.id.title_text));
        assertTrue(title, title.startsWith("1 ") && title.contains(" 2 "));
        // A long press on a summary row must find its book without failing.
        list.getChildAt(0).performLongClick(); // a summary row knows its book

        List<Runnable> held = new ArrayList<>();
        // The held executor never runs the task, so the second screen's search stays running. Back
        // must then ask first, and only the positive button finishes the screen.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        SearchResultListActivity running = Robolectric.buildActivity(SearchResultListActivity.class, intent).setup().get();
        running.onBackPressed();
        AlertDialog ask = latestDialog();
        assertTrue(ask.isShowing() && !running.isFinishing());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(running.isFinishing());
    }

    @Test
    public void queryBuilderMatchKindsWholeWordsSimilarLettersQuotesAndTitles() {
        writeBookFile(new File(app().getFilesDir(), "rules.mjbz"), 1, 1, "Rules", RULE_PAGES);
        // Without whole words, "alphabet" on page 3 counts as alpha. With whole words, only pages
        // 1 and 2 match.
        assertEquals("1 2 3", hits(options("alpha", AllWords, false, false), false));
        assertEquals("1 2", hits(options("alpha", AllWords, true, false), false));
        // AllWords ignores the order of the words. AnyWord is satisfied by "soup" on page 3 or by
        // "gamma" on pages 1 and 2.
        assertEquals("1 2", hits(options("beta alpha", AllWords, false, false), false));
        assertEquals("1 2 3", hits(options("soup gamma", AnyWord, false, false), false));
        assertEquals("1 2", hits(options("alpha gamma", AnyWord, true, false), false));
        // FullMatch needs the exact phrase, so "alpha beta" matches page 1 only, and "beta alpha"
        // matches page 2 only.
        assertEquals("1", hits(options("alpha beta", FullMatch, false, false), false));
        assertEquals("2", hits(options("beta alpha", FullMatch, true, false), false));
        assertEquals("2", hits(options("gamma alpha", OrderMatch, false, false), false));
        // Only with similar letters ignored does KEHEH_BOOK find page 4, which holds KAF_BOOK.
        assertEquals("", hits(options(KEHEH_BOOK, FullMatch, false, false), false));
        assertEquals("4", hits(options(KEHEH_BOOK, FullMatch, true, true), false));
        assertEquals("4", hits(options(KEHEH_BOOK + " one", AllWords, true, true), false));
        assertEquals("5", hits(options("don't", FullMatch, false, false), false));
        assertEquals("1 2", hits(options("chapter", AllWords, false, false, SearchType.OnlyTitles), false));
        // The quote inside "it's" is doubled in the SQL literal, so the built query stays valid
        // and page 5 is still found.
        assertTrue(new QueryBuilder().buildQuery(options("it's", FullMatch, false, false)).contains("'*it''s*'"));
    }

    @Test
    public void highlightKeepsWordsAroundAtMostFourMatches() {
        writeBookFile(new File(app().getFilesDir(), "rules.mjbz"), 1, 1, "Rules", RULE_PAGES);
        String red = "<font color='#ff0000'>";
        assertEquals("1 {" + red + "alpha beta</font>  gamma }", hits(options("alpha beta", FullMatch, false, false), true));
        // Page 6 keeps six words before the first key and four after each marked key. ".."
        // replaces the longer gap, for example "a b c d ..g h i j k l". Only four of the five keys
        // are marked.
        assertEquals("6 {three four five six seven eight " + red + "key</font>  a b c d ..g h i j k l " + red
                + "key</font>  m " + red + "key</font>  n " + red + "key</font>  o key p q }",
                hits(options("key", AllWords, true, false), true));
        // With similar letters, the page's own spelling, KAF_BOOK, is the text that gets
        // highlighted.
        assertEquals("4 {" + red + KAF_BOOK + "</font>  one }", hits(options(KEHEH_BOOK, FullMatch, false, true), true));
        // The parentheses are matched as plain characters.
        assertEquals("5 {it's don't " + red + "(sic)</font> }", hits(options("(sic)", FullMatch, false, false), true));
    }

    @Test
    public void searchTaskLikeQueriesRunAgainstABookFile() {
        File file = writeBookFile(new File(app().getFilesDir(), "rules.mjbz"), 1, 1, "Rules", RULE_PAGES);
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY)) {
            // LIKE in SQLite ignores ASCII case, so "BETA alpha" still finds page 2.
            assertEquals("2", likePages(db, options("BETA alpha", FullMatch, false, false)));
            // OrderMatch skips page 2, where gamma comes before alpha.
            assertEquals("1", likePages(db, options("alpha gamma", OrderMatch, false, false)));
            assertEquals("3", likePages(db, options("soup alpha", AllWords, false, false)));
            assertEquals("1 2 3", likePages(db, options("soup gamma", AnyWord, false, false)));
            assertEquals("5", likePages(db, options("it's", FullMatch, false, false)));
            // With OnlyTitles, "second" matches titles on pages 2 and 6, not page text.
            assertEquals("2 6", likePages(db, options("second", AllWords, false, false, SearchType.OnlyTitles)));
        }
    }
}
