/*
 * Keeps one shared list of search results and a title, reached through getInstance, which creates
 * the holder on its first call. Each addResults call appends to the list until clearResults
 * empties it and restores the default title.
 */
package org.alratro.maktabaahmadiamuslima.model;

import java.util.ArrayList;
import java.util.List;

public class SearchResultHolder {

	private List<SearchResult> resultsList = new ArrayList<SearchResult>();
	private static SearchResultHolder holder;
	/**
	 * The same default string is restored by clearResults, so the two literals must be changed
	 * together.
	 */
	private String title = "تلاش کے نتائج";

	private SearchResultHolder() {
	}

	public static SearchResultHolder getInstance() {
		if (holder == null)
			holder = new SearchResultHolder();
		return holder;
	}

	public void addResults(List<SearchResult> results) {
		resultsList.addAll(results);
	}

	public void clearResults() {
		resultsList.clear();
		title = "تلاش کے نتائج";
	}

	public List<SearchResult> getResults() {
		// This returns the live list, not a copy, so changes made by callers alter the held
		// results.
		return resultsList;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
}
