/*
 * Reads one book's SQLite file at dbPath: its category rows, key/value information, page text,
 * title tree and search results. The version is fixed at 1 and onCreate and onUpgrade are empty,
 * so the helper only opens an existing file and never builds or migrates a schema. Search starts
 * in search, which takes its SQL from QueryBuilder. It then passes through highlightText, which
 * uses buildRegex to mark the words sought and cut each page to a short snippet. getTitles and
 * getTitle feed TOCAdapter, and each title carries a flag set by a count query on its children.
 */
package org.alratro.maktabaahmadiamuslima.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.Html;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.alratro.maktabaahmadiamuslima.MaktabaUtils;
import org.alratro.maktabaahmadiamuslima.model.Book;
import org.alratro.maktabaahmadiamuslima.model.Category;
import org.alratro.maktabaahmadiamuslima.model.SearchResult;
import org.alratro.maktabaahmadiamuslima.model.Title;
import org.alratro.maktabaahmadiamuslima.search.QueryBuilder;
import org.alratro.maktabaahmadiamuslima.search.SearchMatch;
import org.alratro.maktabaahmadiamuslima.search.SearchOptions;

public class BookReader extends SQLiteOpenHelper {
    private final Context context;

    public BookReader(Context context, String dbPath) {
        super(context, dbPath, null, 1);
        this.context = context;
    }

    public Category getCustomBookCategory()
    {
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "select  * from category";

        Cursor cursor = db.rawQuery(selectQuery, null);
        // An empty table returns this Category with default fields; which row comes first is left
        // to SQLite, since the query has no ORDER BY.
        Category category = new Category();
        // only the first row is read
        if (cursor.moveToFirst()) {
            category.setMJCN(cursor.getInt(cursor.getColumnIndex("MJCN")));
            category.setName(cursor.getString(cursor.getColumnIndex("Name")));
            category.setParentMJCN(cursor.getInt(cursor.getColumnIndex("P_MJCN")));
            category.setSortKey(cursor.getInt(cursor.getColumnIndex("SortKey")));
        }
        cursor.close();
        return category;
    }

    public List<Category> getCustomBookCategories()
    {
        SQLiteDatabase db = this.getReadableDatabase();
        // Rows are sorted by sortkey; an empty table gives an empty list, never null.
        String selectQuery = "select * from category order by sortkey";

        List<Category> categories = new ArrayList<Category>();

        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do
            {
                Category category = new Category();
                category.setMJCN(cursor.getInt(cursor.getColumnIndex("MJCN")));
                category.setName(cursor.getString(cursor.getColumnIndex("Name")));
                category.setParentMJCN(cursor.getInt(cursor.getColumnIndex("P_MJCN")));
                category.setSortKey(cursor.getInt(cursor.getColumnIndex("SortKey")));

                categories.add(category);
            } while(cursor.moveToNext());
            cursor.close();
            return categories;
        }
        cursor.close();
        return categories;
    }

    public Book getInformation()
    {
        String selectQuery = "select * from information";

        // If the query throws, book stays null and the method returns null.
        Book book = null;
        Cursor cursor = null;
        try {
            cursor = this.getReadableDatabase().rawQuery(selectQuery, null);
            book = new Book();
        } catch (Exception e) {
        }
        try {
            if (cursor.moveToFirst()) {
                do
                {
                    // each row is a key/value pair of book information
                    String key = cursor.getString(cursor.getColumnIndex("Key"));
                    String value = cursor.getString(cursor.getColumnIndex("Value"));

                    // Keys match case-insensitively and unknown keys are skipped. Numeric values
                    // go through Integer.parseInt; a value that fails to parse ends the loop
                    // through the catch below, and the fields set by earlier rows are kept.
                    if ("MJBN".equalsIgnoreCase(key)) {
                        book.setMJBN(Integer.parseInt(value));
                    } else if  ("MJCN".equalsIgnoreCase(key)) {
                        book.setMJCN(Integer.parseInt(value));
                    } else if  ("MJAN".equalsIgnoreCase(key)) {
                        book.setMJAN(Integer.parseInt(value));
                    } else if  ("MJBT".equalsIgnoreCase(key)) {
                        book.setMJBT(Integer.parseInt(value));
                    } else if  ("MJPN".equalsIgnoreCase(key)) {
                        book.setMJPN(Integer.parseInt(value));
                    } else if  ("Name".equalsIgnoreCase(key)) {
                        book.setName(value);
                    } else if  ("Version".equalsIgnoreCase(key)) {
                        book.setVersion(Integer.parseInt(value));
                    } else if  ("PageCount".equalsIgnoreCase(key)) {
                        book.setPageCount(Integer.parseInt(value));
                    } else if  ("Description".equalsIgnoreCase(key)) {
                        book.setDescription(value);
                    } else if  ("PDF".equalsIgnoreCase(key)) {
                        book.setPdf(value);
                    } else if  ("Language".equalsIgnoreCase(key)) {
                        book.setLang(value);
                    } else if  ("SortKey".equalsIgnoreCase(key)) {
                        book.setSortKey(Integer.parseInt(value));
                    } else if  ("ANAME".equalsIgnoreCase(key)) {
                        book.setAuthorName(value);
                    } else if  ("PNAME".equalsIgnoreCase(key)) {
                        book.setPublisherName(value);
                    }

                } while(cursor.moveToNext());
                cursor.close();
                return book;
            }
            cursor.close();
        } catch (Exception e) {

        }
        return book;
    }

    public String getPageData(int pageNo, boolean isFullContent)
    {
        SQLiteDatabase db = this.getReadableDatabase();
        // Full content comes from ContentF and partial content from ContentP; for example,
        // getPageData(12, false) runs select ContentP from Content where PageNo = 12.
        String selectQuery = "select ContentF from Content where PageNo = " + pageNo;
        if (!isFullContent) {
            selectQuery = "select ContentP from Content where PageNo = " + pageNo;
        }
        Cursor cursor = db.rawQuery(selectQuery, null);
        // A page with no row returns the empty string.
        String content = "";
        if (cursor.moveToFirst()) {
            content = isFullContent ? cursor.getString(cursor.getColumnIndex("ContentF")) : cursor.getString(cursor.getColumnIndex("ContentP"));
        }
        cursor.close();
        return content;
    }

    public List<Title> getTitles(int titleID)
    {
        SQLiteDatabase db = this.getReadableDatabase();
        // Only direct children are returned, ordered by SortKey; an ID with no children gives an
        // empty list.
        String selectQuery = "SELECT TitleID, PageNo, ParentID, Title, SortKey  FROM Title WHERE ParentId = " + titleID + " ORDER BY SortKey";

        List<Title> titles = new ArrayList<Title>();

        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do
            {
                Title title = new Title();
                title.setTitleID(cursor.getInt(0));
                title.setPageNo(cursor.getInt(1));
                title.setParentID(cursor.getInt(2));
                title.setTitle(cursor.getString(3));
                title.setSortKey(cursor.getInt(4));
                // One extra count query runs per title so that each row knows whether TOCAdapter
                // should show its arrow.
                title.hasChild(hasChildren(title.getTitleID()));

                titles.add(title);
            } while(cursor.moveToNext());
            cursor.close();
            return titles;
        }
        cursor.close();
        return titles;
    }

    private boolean hasChildren(int parentID) {
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT count(*) as rowcount  FROM Title WHERE ParentId = " + parentID;

        Cursor cursor = db.rawQuery(selectQuery, null);
        int count = 0;
        if (cursor.moveToFirst()) {
            // count(*) always returns one row, so count is 0 only when no title has this parent.
            count = cursor.getInt(0);
        }
        cursor.close();
        return count > 0;
    }

    /**
     * Matches on TitleID. An unknown ID gives a Title with default fields.
     */
    public Title getTitle(int titleID)
    {
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT TitleID, PageNo, ParentID, Title, SortKey  FROM Title WHERE TitleID = " + titleID  + " ORDER BY SortKey";

        Cursor cursor = db.rawQuery(selectQuery, null);
        Title title = new Title();
        if (cursor.moveToFirst()) {
            title.setTitleID(cursor.getInt(0));
            title.setPageNo(cursor.getInt(1));
            title.setParentID(cursor.getInt(2));
            title.setTitle(cursor.getString(3));
            title.setSortKey(cursor.getInt(4));
            title.hasChild(hasChildren(title.getTitleID()));
        }
        cursor.close();
        return title;
    }

    public int getPageCount() {
        SQLiteDatabase db = this.getReadableDatabase();
        // Without wildcards, SQLite's LIKE acts as a case-insensitive equality for ASCII text, so
        // a key stored as pagecount also matches; the brackets quote the column name Key.
        String selectQuery = "select Value from Information where [Key] like 'PageCount'";

        Cursor cursor = db.rawQuery(selectQuery, null);
        int colIndex = cursor.getColumnIndex("Value");
        String count = "";
        if (cursor.moveToFirst()) {
            count = cursor.getString(colIndex);
        }
        cursor.close();
        return Integer.parseInt(count);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    public List<SearchResult> search(SearchOptions searchOptions, Book book) {
        List<SearchResult> searchResults = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        // The SQL from QueryBuilder must put the page number in column 0 and the page content in
        // column 1, since both are read by position below.
        String selectQuery = new QueryBuilder().buildQuery(searchOptions);
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                SearchResult searchResult = new SearchResult();
                searchResult.setPageNo(cursor.getInt(0));
                // Html.fromHtml strips the stored markup to plain text, and its line breaks become
                // newline characters that highlightText turns back into <br/>.
                String summary = Html.fromHtml(cursor.getString(1)).toString();
                // Every result is stamped with the passed-in book's MJBN and name, and
                // SearchResultListAdapter later uses the MJBN to reopen the book.
                searchResult.setMjbn(book.getMJBN());
                searchResult.setBookName(book.getName());
                searchResult.setSearchOptions(searchOptions);
                summary = this.highlightText(summary, searchResult.getSearchOptions());
                searchResult.setSummary(summary);

                searchResults.add(searchResult);
            } while (cursor.moveToNext());
            cursor.close();
            return searchResults;
        }
        cursor.close();
        return searchResults;
    }

    private String highlightText(String text, SearchOptions searchOptions) {
        if (null==text) {
            return "";
        }
        // CRLF and LFCR come first in the alternation so each becomes a single <br/>. The inserted
        // tags then count as text when words are split below.
        Matcher matcher = Pattern.compile("(\r\n|\n\r|\r|\n)").matcher(text);
        if (matcher.find()) {
            // replaceAll resets the matcher, so the break already located by find is replaced
            // along with the rest.
            text = matcher.replaceAll("<br/>");
        }
        if (null == searchOptions) {
            // Without options, only the line breaks are converted and the whole text is returned
            // untrimmed.
            return text;
        }
        Pattern pattern = Pattern.compile(this.buildRegex(searchOptions));
        matcher = pattern.matcher(text);

        StringBuilder stringBuilder = new StringBuilder();
        String unmatchedText = null;

        // finalMatchCount caps the highlighting. It goes 3, 2, 1, 0, -1 over the first four
        // matches and the loop breaks after the fourth, so at most four matches are marked.
        int finalMatchCount = 3, start = 0, end = 0, lastMatchEnd = 0;
        while(matcher.find()) {
            start = matcher.start();
            end = matcher.end();
            // Back-to-back matches leave no gap, so nothing is added between them.
            if (lastMatchEnd < start) {
                unmatchedText = text.substring(lastMatchEnd, start);

                // Splits on single spaces.
                String[] words = unmatchedText.split(" ");

                // Between two matches with more than 10 words in the gap, keep 5 words after the
                // previous match, then "..", then 6 before this one. With a 20-word gap that is
                // words 0-4, "..", words 14-19. A gap of 10 words or fewer is kept whole. Before the
                // first match only the trailing 6 words are kept.
                if (0 < lastMatchEnd && 10 < words.length) {
                    for (int i = 0; i < 5; i++) {
                        stringBuilder.append(words[i] + " ");
                    }
                    stringBuilder.append("..");
                }

                // Example for the first match: with three words before it, i starts at max(0, 3 -
                // 6) = 0 and all three words are kept.
                for (int i = (0 < lastMatchEnd && 10 >= words.length) ? 0 : Math.max(0, words.length - 5 - 1); i < words.length; i++) {
                    stringBuilder.append(words[i] + " ");
                }
            }
            // Each match is wrapped in a red font tag, which Html.fromHtml renders as colored text
            // in the result list.
            stringBuilder.append("<font color='#ff0000'>" + matcher.group() + "</font> ");
            lastMatchEnd = end;
            finalMatchCount--;
            if (0 > finalMatchCount) {
                break;
            }
        }

        // Only the first 5 words after the last marked match are kept. With no match at all,
        // lastMatchEnd is 0 and the snippet is just the first 5 words of the page.
        if (lastMatchEnd < text.length()) {
            unmatchedText = text.substring(lastMatchEnd);
            String[] words = unmatchedText.split(" ");
            for (int i = 0; i < Math.min(5, words.length); i++) {
                stringBuilder.append(words[i] + " ");
            }
        }

        // Words are rejoined with single spaces, so the snippet ends with a trailing space.
        return stringBuilder.toString();
    }


    /**
     * Characters found in MaktabaUtils.getMatchChars are replaced by their mapped regex; any other
     * character is quoted, so it matches only itself. With
     * FullMatch a space stays literal, so the whole phrase must match; otherwise a space becomes
     * "|", so any single word matches. Whole-word mode wraps the pattern in \b( ... ).
     */
    private String buildRegex(SearchOptions searchOptions) {
        HashMap<String, String> matchChars = MaktabaUtils.getMatchChars();
        StringBuilder sb = new StringBuilder();
        // The parentheses group the alternatives that spaces turn into, so both \b anchors apply
        // to every word: with "ab cd" and whole words the pattern is in effect \b(ab|cd)\b, not
        // \bab|cd\b.
        if (searchOptions.isWholeWords()) {
            sb.append("\\b(");
        }
        for (char ch: searchOptions.getSearchText().toCharArray()) {
            if (matchChars.containsKey("" + ch)) {
                // The mapped value is appended unquoted, so it acts as regex. This check comes
                // first, so a mapped space takes its mapping over the space rules below.
                sb.append(matchChars.get("" + ch));
            } else if (ch == ' ' && searchOptions.getSearchMatch() == SearchMatch.FullMatch) {
                sb.append(ch);
            } else if (ch == ' ') {
                sb.append("|");
            } else {
                sb.append(Pattern.quote("" + ch));
            }
        }
        if (searchOptions.isWholeWords()) {
            sb.append(")\\b");
        }
        return sb.toString();
    }
}
