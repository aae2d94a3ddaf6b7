/*
 * Data holder that pairs a root string with a book, by number and name, and a page number. Every
 * field stays zero or null until its setter is called.
 */
package org.alratro.maktabaahmadiamuslima.model;

public class DictionaryRoot {

	private int mjbn;
	private int pageNo;
	private String root, bookName;

	public int getMJBN() {
		return mjbn;
	}

	public void setMJBN(int mjbn) {
		this.mjbn = mjbn;
	}

	public int getPageNo() {
		return pageNo;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public String getRoot() {
		return root;
	}

	public void setRoot(String root) {
		this.root = root;
	}

	public String getBookName() {
		return bookName;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

}
