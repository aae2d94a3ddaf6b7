/*
 * Holds one category record: its own number, its parent's number and a row version, plus the child
 * library items added to it, kept in insertion order. Each new instance starts with the folder
 * icon as its resource and an empty child list, and a header flag marks it apart.
 */
package org.alratro.maktabaahmadiamuslima.model;

import java.util.ArrayList;
import java.util.List;

import org.alratro.maktabaahmadiamuslima.R;

public class Category extends LibraryItem
{

    private int mjcn, parentMJCN, rowVersion;
    private List<LibraryItem> items;
    private boolean isHeader;

    public Category()
    {
        setResourceID(R.drawable.ic_action_folder);
        // The list is created here, so addItem and getItems never see null. getItems returns this
        // same list, so edits made by callers change the category, and duplicates or nulls are
        // accepted as ArrayList allows.
        items = new ArrayList<LibraryItem>();
    }

    public void setParentMJCN(int parentMJCN)
    {
        this.parentMJCN = parentMJCN;
    }

    public int getParentMJCN()
    {
        return parentMJCN;
    }

    public List<LibraryItem> getItems()
    {
        return items;
    }

    public void addItem(LibraryItem item)
    {
        items.add(item);
    }

    public int getMJCN()
    {
        return mjcn;
    }

    public void setMJCN(int mjcn)
    {
        this.mjcn = mjcn;
    }

    public int getRowVersion()
    {
        return rowVersion;
    }

    public void setRowVersion(int rowVersion)
    {
        this.rowVersion = rowVersion;
    }

    public void setHeader(boolean header)
    {
        this.isHeader = header;
    }

    public boolean isHeader()
    {
        return isHeader;
    }
}
