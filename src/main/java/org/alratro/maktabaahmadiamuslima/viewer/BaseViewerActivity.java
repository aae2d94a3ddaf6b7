/*
 * Base for screens that show one book page by page in a ViewPager, with navigation, search, table
 * of contents, favorites, sharing and viewer switching through menu items and buttons. Subclasses
 * supply the pager adapter and any viewer setup, while the base opens the book with a BookReader
 * to get the page count. currentPage holds the page shown. Pager positions run backwards from
 * pages, so every page change goes through updatePage, which maps the page to a position and
 * refreshes the adapter. openBook runs in onCreate and again on every onResume, taking the page
 * from the intent (which onPause updates) and then from saved state when one was restored.
 */
package org.alratro.maktabaahmadiamuslima.viewer;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import org.alratro.maktabaahmadiamuslima.BookInfoActivity;
import org.alratro.maktabaahmadiamuslima.Constants;
import org.alratro.maktabaahmadiamuslima.MaktabaUtils;
import org.alratro.maktabaahmadiamuslima.R;
import org.alratro.maktabaahmadiamuslima.SearchActivity;
import org.alratro.maktabaahmadiamuslima.SettingsActivity;
import org.alratro.maktabaahmadiamuslima.TOCActivity;
import org.alratro.maktabaahmadiamuslima.db.BookReader;
import org.alratro.maktabaahmadiamuslima.db.DBHelper;
import org.alratro.maktabaahmadiamuslima.model.Book;
import org.alratro.maktabaahmadiamuslima.model.Favorite;
import org.alratro.maktabaahmadiamuslima.model.LibraryItem;
import org.alratro.maktabaahmadiamuslima.search.SearchOptions;

public abstract class BaseViewerActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener {
    // local data
    protected Book book;
    protected SearchOptions searchOptions;
    protected BookReader readerHelper;

    /**
     * 0 when no back press is pending, 1 after a first press within the last 500 ms, and 2 once a
     * second press has closed the book.
     */
    protected int doubleBackToExitPressedOnce = 0;
    /**
     * 1 shows the navigation bar and 0 hides it; it is saved with the page across recreation.
     */
    protected int showNavigationCtrls = 1;
    /**
     * currentPage is 1-based and the navigation paths keep it within 1..totalPages; totalPages
     * comes from the BookReader in openBook.
     */
    protected int currentPage = 1, totalPages;
    /**
     * Flipped from the menu, after which updatePage asks the adapter to rebuild the pages.
     */
    protected boolean ihrab = true;

    // view for the book contents
    protected TextView pageNoView;
    protected ViewPager viewPager;

    private Bundle localState=null;

    @Override
    public void onCreate(Bundle bundle) {
        // Theme and locale are applied before super.onCreate so the views created afterwards use
        // them.
        MaktabaUtils.applyTheme(this);
        MaktabaUtils.setLocale(this);
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // open book
        openBook(getIntent(),bundle);

        // init layout
        setContentView(R.layout.activity_book_viewer);
        // initViewer runs after setContentView so subclasses can find their views, and before
        // getAdapter is called.
        initViewer();

        // create adapter
        viewPager = (ViewPager) findViewById(R.id.pager_book);
        // getAdapter is called once here, after openBook, because adapters read the book and
        // totalPages.
        viewPager.setAdapter(getAdapter());
        viewPager.addOnPageChangeListener(this);
        // Looked up again because the lookup inside openBook ran before the layout was set.
        pageNoView = (TextView) findViewById(R.id.button_pagenav_go);

        // now update page without loading again...
        updatePage();

        // customize action bar
        MaktabaUtils.customizeActionBar(getSupportActionBar(), this, book.getName());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent makes the following onResume open the book and page carried by the
        // new intent.
        setIntent(intent);
        showNavigation(showNavigationCtrls);
    }

    @Override
    public void onResume() {
        super.onResume();
        initViewer();
        // Reopens the book on every resume. A state restored by onRestoreInstanceState overrides
        // the page from the intent at the resume that follows the restore only.
        openBook(getIntent(),localState);
        localState = null;
        updatePage();
        showNavigation(showNavigationCtrls);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stores the page in the intent so the openBook call in the next onResume returns to it.
        getIntent().putExtra(Constants.CURRENT_PAGE,currentPage);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

    @Override
    public void onPageSelected(int position) {
        // With 10 pages, position 0 is page 10 and position 9 is page 1.
        currentPage = getPageFromPosition(position);
        pageNoView.setText(currentPage + "");
    }

    @Override
    public void onPageScrollStateChanged(int state) { }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_book, menu);

        // remove swithView option if not supported by one of the viewers
        if(((this instanceof UnicodeViewerActivity && book.getMJBT() == 1) || (this instanceof PDFViewerActivity && book.getMJBT()==2)) ||
                Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            menu.removeItem(R.id.action_switch);
        }

        updatePage();
        showNavigation(showNavigationCtrls);
        MaktabaUtils.applyFontForMenu(menu,getApplicationContext());
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The two mappings are inverses: position = totalPages - page and page = totalPages -
     * position. Page 1 sits at the last position and the last page at position 0; with 10 pages,
     * page 3 is position 7.
     */
    public int getPageFromPosition(int index) {
        return totalPages - index;
    }

    protected int getPositionFromPage(int pageIndex) {
        return totalPages - pageIndex;
    }

    /**
     * Previous and next stay within 1..totalPages and show a short toast at either end instead of
     * moving.
     */
    public void navButtonClick(View view) {
        switch(view.getId()) {
            case R.id.button_pagenav_first: currentPage = 1; updatePage(); break;
            case R.id.button_pagenav_prev:
                if(currentPage > 1) {
                    currentPage--;
                    updatePage();
                } else {
                    Toast.makeText(this,"آپ پہلے ہی اول صفحہ پہ ہیں",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.button_pagenav_go:
                setUserPage();
                break;
            case R.id.button_pagenav_next:
                if(currentPage < totalPages) {
                    currentPage++;
                    updatePage();
                } else {
                    Toast.makeText(this,"آپ پہلے ہی آخری صفحہ پہ ہیں",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.button_pagenav_last: currentPage = totalPages; updatePage(); break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.action_exit_book: closeBook(); break;
            case R.id.action_share_page:
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // The shared text carries the book number, the current page and whether the text
                // or the PDF viewer is open.
                String shareString = "http://www.books.example/read-book-" + book.getMJBN() + "&page=" + currentPage + "&viewer=" + (this instanceof UnicodeViewerActivity ? "text" : "pdf");
                intent.putExtra(android.content.Intent.EXTRA_TEXT,shareString);
                try {
                    startActivity(intent);
                } catch(ActivityNotFoundException e) {
                    Toast.makeText(this,e.getMessage(),Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.action_toc: showTOC(); break;
            case R.id.action_search_in_book: search(); break;
            case R.id.action_navigation_show:
                // Toggles between 1 and 0 and applies the change at once.
                showNavigationCtrls = (showNavigationCtrls==1)?0:1;
                showNavigation(showNavigationCtrls);
                break;
            case R.id.action_goto: setUserPage(); break;
            case R.id.action_favorite: addToFavortie(); break;
            case R.id.action_ihrab:
                ihrab = ihrab ? false : true;
                updatePage();
                break;
            case R.id.action_switch: swithViewer(); break;
            case R.id.action_settings: startActivity(new Intent(this,SettingsActivity.class)); break;
            case R.id.action_info: showBookInfo(); break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    protected void showBookInfo() {
        Intent intent = new Intent(this, BookInfoActivity.class);
        intent.putExtra(Constants.BOOK,book);
        startActivity(intent);
    }
    
    /**
     * The other viewer receives the current page and, when opening the text viewer, the search
     * options. This screen finishes only when the helper reports that the other viewer was opened.
     */
    protected void swithViewer() {
        boolean finish;
        if(this instanceof PDFViewerActivity) {
            finish = MaktabaUtils.openUnicodeAcitivty(this, book, currentPage, searchOptions);
        } else {
            finish = MaktabaUtils.openPDFActivity(this,book,currentPage);
        }

        if(finish) {
            finish();
        }
    }

    /**
     * The layout is looked up on each call, so this works at any time after the content view is
     * set.
     */
    protected void showNavigation(int showNavigationCtrls) {
        LinearLayout layoutNavigation = (LinearLayout) findViewById(R.id.layout_navigation);
        if (showNavigationCtrls == 1) {
            layoutNavigation.setVisibility(View.VISIBLE);
        } else {
            layoutNavigation.setVisibility(View.GONE);
        }
    }

    /**
     * The search scope is a one-item list holding only this book.
     */
    protected void search() {
        Intent intent = new Intent(this, SearchActivity.class);
        ArrayList<LibraryItem> searchScope = new ArrayList<LibraryItem>();
        searchScope.add(book);
        intent.putExtra(Constants.SEARCH_SCOPE,searchScope);
        startActivity(intent);
    }

    protected void showTOC() {
        Intent intent = new Intent(this, TOCActivity.class);
        // REORDER_TO_FRONT brings an existing TOC screen forward instead of stacking another one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra(Constants.BOOK, book);
        if(this instanceof PDFViewerActivity) {
            intent.putExtra(Constants.BASE_VIEWER,Constants.PDF_VIEWER);
        } else {
            intent.putExtra(Constants.BASE_VIEWER,Constants.UNICODE_VIEWER);
        }
        startActivity(intent);
    }

    /**
     * Saves the book with its current page into the recent list, then finishes this screen. It
     * also finishes the TOC screen held in TOCActivity's static field and clears that field.
     */
    private void closeBook() {
        // add this book to the recent books list
        DBHelper dbHelper = DBHelper.getInstance(getApplicationContext());
        book.setPageNo(currentPage);
        dbHelper.addRecentBook(book);

        // close the activity
        finish();
        if(TOCActivity.activity != null){
            TOCActivity.activity.finish();
            TOCActivity.activity = null;
        }
    }

    @Override
    public void onBackPressed() {
        // A second press within 500 ms of the first performs back and closes the book; state 2
        // stops the pending runnable from showing its toast.
        if (doubleBackToExitPressedOnce == 1) {
            super.onBackPressed();
            closeBook();
            doubleBackToExitPressedOnce = 2;
            return;
        }
        this.doubleBackToExitPressedOnce = 1;

        // After 500 ms, if no second press came, the runnable shows the exit hint and resets the
        // state, so a later press starts over.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (doubleBackToExitPressedOnce == 1)
                    Toast.makeText(BaseViewerActivity.this, R.string.exit_book_message, Toast.LENGTH_SHORT).show();
                doubleBackToExitPressedOnce = 0;
            }
        }, 500);
    }

    protected void addToFavortie() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.add_to_favorite));

        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setTypeface(MaktabaUtils.getUrduFont(getApplicationContext()));

        builder.setView(input);
        // The favorite records the page current when OK is tapped, the typed title (which may be
        // empty) and the book number.
        builder.setPositiveButton(R.string.action_ok, (dialog, which) -> {
            Favorite favorite = new Favorite();
            favorite.setPageNo(currentPage);
            favorite.setTitle(input.getText().toString());
            favorite.setMjbn(book.getMJBN());

            // save the favorite
            DBHelper dbHelper = DBHelper.getInstance(getApplicationContext());
            dbHelper.addFavorite(favorite);
            Toast.makeText(this, "اضافہ کر دیا گیا", Toast.LENGTH_SHORT).show();
        });
        builder.setNegativeButton(R.string.action_cancel, (dialog, which) -> {
            // do nothing...
        });

        final AlertDialog dialog=builder.create();
        // The Urdu font is applied on show, because the dialog's buttons and message view exist
        // only once it is shown.
        dialog.setOnShowListener(dialog1 -> {
            Typeface font = MaktabaUtils.getUrduFont(getApplicationContext());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(font);
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTypeface(font);
            TextView textView = dialog.findViewById(android.R.id.message);
            textView.setTypeface(font);
        });
        dialog.show();
    }


    protected void setUserPage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.enter_page_no) + " [1" + "-" + totalPages + "]");
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setText(currentPage + "");
        builder.setView(input);
        builder.setPositiveButton(R.string.action_ok, (dialog, which) -> {
            int pageNo;
            try {
                pageNo = Integer.parseInt(input.getText().toString());
            } catch(NumberFormatException e) {
                // Non-numeric or empty input becomes -1, so it fails the range check below.
                pageNo = -1;
            }
            // Accepts 1..totalPages: with 10 pages, 0 and 11 are rejected and 10 is accepted.
            if(pageNo > 0 && pageNo <= totalPages) {
                currentPage = pageNo;
                updatePage();
            } else {
                Toast.makeText(this, R.string.wrong_page_no, Toast.LENGTH_SHORT).show();
            }
        });
        builder.setNegativeButton(R.string.action_cancel, (dialog, which) -> {
            // do nothing
        });
        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(dialog12 -> {
            Typeface font = MaktabaUtils.getUrduFont(getApplicationContext());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(font);
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTypeface(font);
            TextView textView = dialog.findViewById(android.R.id.message);
            textView.setTypeface(font);
        });
        dialog.show();
    }

    /**
     * update the current page...
     * <p/>
     * this has to be called manually if the current page is changed...
     */
    protected void updatePage() {
        // Refreshing the adapter before setting the item lets an adapter that reports
        // POSITION_NONE rebuild its visible pages, so changes such as the ihrab toggle appear.
        int item = getPositionFromPage(currentPage);
        viewPager.getAdapter().notifyDataSetChanged();
        try {
            viewPager.setCurrentItem(item);
            pageNoView.setText(currentPage + "");
        } catch(Exception ex) {

        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Held for the next onResume, which passes it to openBook once.
        localState = savedInstanceState;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putInt(Constants.CURRENT_PAGE, currentPage);
        bundle.putInt(Constants.SHOW_NAV_CTRLS, showNavigationCtrls);
    }

    /**
     * Reads the book from the intent and keeps earlier search options when the intent has none.
     * The page comes from the intent first, and a given bundle overrides both the page and the
     * navigation state.
     */
    protected void openBook(Intent intent, Bundle bundle) {
        book = (Book)intent.getSerializableExtra(Constants.BOOK);
        if(intent.getSerializableExtra(Constants.SEARCH_OPTIONS) != null) {
            searchOptions = (SearchOptions)intent.getSerializableExtra(Constants.SEARCH_OPTIONS);
        }

        if(intent.getSerializableExtra(Constants.CURRENT_PAGE) != null) {
            currentPage = (int) getIntent().getSerializableExtra(Constants.CURRENT_PAGE);
        }

        if(bundle != null) {
            currentPage = bundle.getInt(Constants.CURRENT_PAGE);
            showNavigationCtrls = bundle.getInt(Constants.SHOW_NAV_CTRLS);
        }

        // create readerHelper and open file, closing the one opened before
        if(readerHelper!=null) {
            readerHelper.close();
        }
        // The page count comes from the book's reader file, and the adapters size themselves from
        // it.
        readerHelper = new BookReader(getApplicationContext(),MaktabaUtils.getBookFilePath(book.getMJBN()));
        totalPages = readerHelper.getPageCount();

        pageNoView = (TextView) findViewById(R.id.button_pagenav_go);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // openBook has closed the readers opened before this one.
        if(readerHelper!=null) {
            readerHelper.close();
        }
    }

    /**
     * getAdapter is called once per onCreate, while initViewer runs on create and on every resume.
     */
    abstract PagerAdapter getAdapter();
    abstract void initViewer();
}
