/*
 * Holds the intent and bundle keys shared between screens and the base addresses that download
 * code joins with file names. It also holds mutable static state that screens read and write in
 * common: the current book list, the open book, search results and the found-book count. These
 * mutable fields live for the whole process, so any screen sees changes made by another.
 */
package org.alratro.maktabaahmadiamuslima;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.alratro.maktabaahmadiamuslima.model.Book;
import org.alratro.maktabaahmadiamuslima.model.Ecode;
import org.alratro.maktabaahmadiamuslima.model.SearchUniqueResults;

public class Constants {

    public static final String DATA = "data";
    public static final String TITLE = "title";
    public static String BASE_VIEWER = "BASE_VIEWER";
    public static String PDF_VIEWER = "PDF_VIEWER";
    public static String BOOK = "BOOK";
    public static String UNICODE_VIEWER = "UNICODE_VIEWER";
    public static String CURRENT_PAGE = "CURRENT_PAGE";
    public static String TOTAL_BOOKS = "TOTAL_BOOKS";

    public static List<Book> bookList = new ArrayList<>();
    public static Book CurrentBook = new Book();
    public static final String KEY_VIDEO_ID = "video_id";

    public static String SEARCH_SCOPE = "SEARCH_SCOPE";
    public static String SEARCH_OPTIONS = "SEARCH_OPTIONS";
    public static String SEARCH_RUNNING = "SEARCH_RUNNING";
    public static String SEARCH_RESULTS = "SEARCH_RESULTS";
    public static String SEARCH_PROGRESS = "SEARCH_PROGRESS";
    public static String PDF_VIEW = "PDF_VIEWER";
    public static String SHOW_NAV_CTRLS = "SHOW_NAV_CTRLS";
    public static String STATUSBAR_COLOR = "#046d81";

    public static Activity SettingsActivity;

    /**
     * Downloads append a file name to these bases: <pdf>.zip for the PDF base and <MJBN>.mjbz for
     * the mjbz base.
     */
    public static final String BASE_URL_DOWNLOAD_PDF = "https://cdn.books.example/mobile-books/library-books/pdf-zip/";
    public static final String BASE_URL_DOWNLOAD_MJBZ = "https://cdn.books.example/mobile-books/library-books/mjbz/";
    public static List<SearchUniqueResults> searchUniqueResultsList = new ArrayList<>();
    public static int BOOKS_FOUND = 0;
    public static boolean isSearchedBooks = false;
    public static final boolean FORCE_PLAYER_TO_LANDSCAPE = false;
    public static Ecode currentECode = new Ecode();
}
