/*
 * Serializable bundle of one search's settings, read by QueryBuilder and SearchTask: the text, the
 * search type, the match mode, a scope of library items, and two flags. Nothing is validated here.
 * The OrderMatch, AllWords and AnyWord paths of both builders call split on the text, so it must
 * be non-null there.
 */
package org.alratro.maktabaahmadiamuslima.search;

import java.io.Serializable;
import java.util.List;

import org.alratro.maktabaahmadiamuslima.model.LibraryItem;

public class SearchOptions implements Serializable {

    private String searchText;
    private SearchType searchType;
    private SearchMatch searchMatch;
    /**
     * Serializing the options also serializes this list, so the list and its LibraryItem elements
     * must be serializable when it is set.
     */
    private List<LibraryItem> searchScope;
    /**
     * QueryBuilder passes ignoreChars to MaktabaUtils.ignoreOrNot for each word, and wholeWords
     * selects its four-pattern word test. SearchTask reads neither flag.
     */
    private boolean ignoreChars, wholeWords;

    public String getSearchText() {
        return searchText;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    public SearchType getSearchType() {
        return searchType;
    }

    public void setSearchType(SearchType searchType) {
        this.searchType = searchType;
    }

    public SearchMatch getSearchMatch() {
        return searchMatch;
    }

    public void setSearchMatch(SearchMatch searchMatch) {
        this.searchMatch = searchMatch;
    }

    public List<LibraryItem> getSearchScope() {
        return searchScope;
    }

    public void setSearchScope(List<LibraryItem> searchScope) {
        this.searchScope = searchScope;
    }

    public boolean isIgnoreChars() {
        return ignoreChars;
    }

    public void setIgnoreChars(boolean ignoringChars) {
        this.ignoreChars = ignoringChars;
    }

    public boolean isWholeWords() {
        return wholeWords;
    }

    public void setWholeWords(boolean wholeWords) {
        this.wholeWords = wholeWords;
    }

}
