package org.alratro.maktabaahmadiamuslima.model;

import java.io.Serializable;
import java.util.List;

/**
 * The hits of one book, sent by SearchService in a Bundle; SearchResult is Serializable too.
 */
public class SearchResultCollection implements Serializable {

    private String bookName, authorName;
    private List<SearchResult> results;

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public List<SearchResult> getResults() {
        return results;
    }

    public void setResults(List<SearchResult> results) {
        this.results = results;
    }

    /**
     * The number of hits held.
     */
    public int size() {
        return results.size();
    }
}
