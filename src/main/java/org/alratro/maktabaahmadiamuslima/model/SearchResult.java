/*
 * Serializable record of one search hit or summary line. It holds a book number and name, a page
 * number, summary text, the options that produced it, a result count, a counter and a flag marking
 * a summary entry. It has no logic, and every value comes from a setter.
 */
package org.alratro.maktabaahmadiamuslima.model;

import java.io.Serializable;

import org.alratro.maktabaahmadiamuslima.search.SearchOptions;

public class SearchResult implements Serializable {

    private int mjbn;
    private String bookName;
    private String summary;
    private int pageNo;
    /**
     * SearchOptions is Serializable too, so the options travel with the result when it is
     * serialized. Its scope list and the items in it must also be serializable for that to
     * succeed.
     */
    private SearchOptions searchOptions;
    private int resultCount;
    private boolean isSummary;
    private int counter;

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public int getMJBN() {
        return mjbn;
    }

    public void setMjbn(int mjbn) {
        this.mjbn = mjbn;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public SearchOptions getSearchOptions() {
        return searchOptions;
    }

    public void setSearchOptions(SearchOptions searchOptions) {
        this.searchOptions = searchOptions;
    }

    public int getResultCount() {
        return resultCount;
    }

    public void setResultCount(int resultCount) {
        this.resultCount = resultCount;
    }

    public boolean isSummary() {
        return isSummary;
    }

    /**
     * This overloads setSummary: a boolean argument sets the isSummary flag, while a String
     * argument sets the summary text. Passing the wrong type silently changes the other field.
     */
    public void setSummary(boolean isSummary) {
        this.isSummary = isSummary;
    }

    public int getCounter() {
        return counter;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }

}
