/*
 * Process-wide shared values: fixed key strings and download base URLs, plus mutable static state
 * such as the book list, the current book, search results and their count, and the status-bar
 * color. These values last as long as the process, and every screen shares them.
 */
package org.alratro.maktabaahmadiamuslima.Utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.alratro.maktabaahmadiamuslima.model.Book;
import org.alratro.maktabaahmadiamuslima.model.Ecode;
import org.alratro.maktabaahmadiamuslima.model.SearchUniqueResults;

public class Constants {

    public static final boolean FORCE_PLAYER_TO_LANDSCAPE = false;
    public static List<Book> bookList =new ArrayList<Book>() ;
    public static Book CurrentBook = new Book();

    public static String BOOK="BOOK";
    public static String CURRENT_PAGE="CURRENT_PAGE";
    public static String BASE_VIEWER="BASE_VIEWER";
    public static String PDF_VIEW="PDF_VIEWER";
    public static String UNICODE_VIEWER="UNICODE_VIEWER";
    public static String SEARCH_OPTIONS="SEARCH_OPTIONS";
    public static String SEARCH_RUNNING="SEARCH_RUNNING";
    public static  String SHOW_NAV_CTRLS="SHOW_NAV_CTRLS";
    public static final String BASE_URL_DOWNLOAD_PDF="http://downloads.example/books/";
    public static final String BASE_URL_DOWNLOAD_MJBZ="http://downloads.example/import/";
    public static List<SearchUniqueResults> searchUniqueResultsList = new ArrayList<>();
    public static int BOOKS_FOUND=0;
    public static boolean isSearchedBooks=false;
    public static Ecode currentECode = new Ecode();

    public static Activity SettingsActivity ;
    /**
     * ThemeUtil.setupThemeActivity overwrites this for each theme, and Tools.setSystemBarColor
     * parses it with Color.parseColor, so it must stay a valid color string; the starting value
     * equals the Light/Default one.
     */
    public static String STATUSBAR_COLOR="#046d81";
    public static final String DATA="data";
    public static final String TITLE="title";
    public static final String KEY_VIDEO_ID="video_id";

}
