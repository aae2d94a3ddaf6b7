/*
 * Plain holder for one author row sent by the update service: mjan, name, biography and
 * rowVersion, each with one getter and one setter and no checks.
 */
package org.alratro.maktabaahmadiamuslima.model;

/**
 * An author record from the update service, stored by DBHelper.addAuthor.
 */
public class Author {

    /**
     * Ints default to 0 and strings to null until their setters run.
     */
    private int mjan, rowVersion;
    private String name, biography;

    public int getMjan() {
        return mjan;
    }

    public void setMjan(int mjan) {
        this.mjan = mjan;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBiography() {
        return biography;
    }

    public void setBiography(String biography) {
        this.biography = biography;
    }

    public int getRowVersion() {
        return rowVersion;
    }

    public void setRowVersion(int rowVersion) {
        this.rowVersion = rowVersion;
    }
}
