/*
 * Serializable record of a saved page: a favorite id, a book number and name, a page number and a
 * title. Implementing Serializable lets Java serialization write whole instances, so every field
 * must stay serializable; the ints and Strings here are.
 */
package org.alratro.maktabaahmadiamuslima.model;

import java.io.Serializable;

public class Favorite implements Serializable {

    private int mjbn, pageNo, favoriteID;
    private String bookName, title;

    public int getFavoriteID() {
        return favoriteID;
    }

    public void setFavoriteID(int favoriteID) {
        this.favoriteID = favoriteID;
    }

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public int getMjbn() {
        return mjbn;
    }

    public void setMjbn(int mjbn) {
        this.mjbn = mjbn;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }
}
