/*
 * Holds one title entry: its id, its parent's id, a sort key, a page number, the text and a flag
 * for whether it has children. hasChild is overloaded: the boolean form sets the flag and the
 * no-argument form reads it.
 */
package org.alratro.maktabaahmadiamuslima.model;

public class Title {

	private int titleID, parentID, sortKey, pageNo;
	private String title;
	private boolean hasChild;

	public int getPageNo() {
		return pageNo;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public int getParentID() {
		return parentID;
	}

	public void setParentID(int parentID) {
		this.parentID = parentID;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getSortKey() {
		return sortKey;
	}

	public void setSortKey(int sortKey) {
		this.sortKey = sortKey;
	}

	public int getTitleID() {
		return titleID;
	}

	public void setTitleID(int titleID) {
		this.titleID = titleID;
	}

	public void hasChild(boolean child) {
		this.hasChild = child;
	}

	public boolean hasChild() {
		return hasChild;
	}
}
