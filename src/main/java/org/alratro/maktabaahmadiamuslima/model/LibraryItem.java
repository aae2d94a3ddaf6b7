package org.alratro.maktabaahmadiamuslima.model;

import java.io.Serializable;

/**
 * Common base of Category and Book, so both can share one library list, search scope or intent
 * extra. resourceID is the drawable shown beside the item; selected is the checkbox state.
 */
public class LibraryItem implements Serializable {

    private String name;
    private int sortKey, resourceID;
    private boolean selected;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSortKey() {
        return sortKey;
    }

    public void setSortKey(int sortKey) {
        this.sortKey = sortKey;
    }

    public int getResourceID() {
        return resourceID;
    }

    public void setResourceID(int resourceID) {
        this.resourceID = resourceID;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
