/*
 * Minimal record of a search hit, holding a book number, a page number and summary text, with no
 * options or counters.
 */
package org.alratro.maktabaahmadiamuslima.model;

public class SearchUniqueResults {

	private int mjbn;
	private int pageNo;
	private String summary;
	
	public int getPageNo() {
		return pageNo;
	}
	
	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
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

}
