/*
 * Turns SearchOptions into one SQLite SELECT string that uses GLOB patterns. The search type picks
 * the table and column, and the match mode picks the pattern shape. Each word is passed through
 * MaktabaUtils.ignoreOrNot with the ignoreChars flag and then has its quotes escaped before it is
 * spliced into a quoted literal. The caller runs the returned text; nothing here touches the
 * database.
 */
package org.alratro.maktabaahmadiamuslima.search;

import org.alratro.maktabaahmadiamuslima.MaktabaUtils;

public class QueryBuilder {

	// Doubles single quotes so the text stays inside its SQL string literal
	private static String escapeQuotes(String text) {
		return text == null ? null : text.replace("'", "''");
	}

	public String buildQuery(SearchOptions searchOptions) {

		StringBuilder query = new StringBuilder();
		// This default column serves every search type except OnlyTitles, which switches both the
		// table and this column to title.
		String contentField = "contentp";
		if (searchOptions.getSearchType() == SearchType.OnlyTitles) {
			query.append("select pageno, title as content from title where ");
			contentField = "title";
		} else
			query.append("select pageno, contentp as content from content where ");

		// GLOB is case-sensitive and treats * as any run of characters. With wholeWords off, text
		// ab gives contentp GLOB '*ab*'.
		if (searchOptions.getSearchMatch() == SearchMatch.FullMatch) {

			// Whole words
			if (searchOptions.isWholeWords()) {
				// The four ORed patterns accept the text at the start followed by a space, at the
				// end after a space, between spaces, or as the entire field. For text x these are
				// 'x *', '* x', '* x *' and 'x', so a longer word containing x does not match.
				query.append(contentField
						+ " GLOB '"
						+ escapeQuotes(MaktabaUtils.ignoreOrNot(searchOptions.getSearchText(),
								searchOptions.isIgnoreChars())) + " *' OR ");
				query.append(contentField
						+ " GLOB '* "
						+ escapeQuotes(MaktabaUtils.ignoreOrNot(searchOptions.getSearchText(),
								searchOptions.isIgnoreChars())) + "' OR ");
				query.append(contentField
						+ " GLOB '* "
						+ escapeQuotes(MaktabaUtils.ignoreOrNot(searchOptions.getSearchText(),
								searchOptions.isIgnoreChars())) + " *' OR ");
				query.append(contentField
						+ " GLOB '"
						+ escapeQuotes(MaktabaUtils.ignoreOrNot(searchOptions.getSearchText(),
								searchOptions.isIgnoreChars())) + "'");
			} else {
				query.append(contentField
						+ " GLOB '*"
						+ escapeQuotes(MaktabaUtils.ignoreOrNot(searchOptions.getSearchText(),
								searchOptions.isIgnoreChars())) + "*' ");
			}

		} else if (searchOptions.getSearchMatch() == SearchMatch.OrderMatch) {
			// Every word becomes part of one pattern joined by stars. For example, ab cd gives
			// '*ab*cd*', which needs ab to appear before cd. A double space adds an extra star,
			// and that matches the same rows.
			String[] searchWords = searchOptions.getSearchText().split(" ");

			query.append(contentField + " GLOB '*");
			for (String word : searchWords) {
				query.append(escapeQuotes(MaktabaUtils.ignoreOrNot(word,
						searchOptions.isIgnoreChars())));
				query.append("*");
			}
			query.append("'");

		} else {

			// This branch takes every match mode other than FullMatch and OrderMatch. Each word
			// gets its own condition.
			String[] searchWords = searchOptions.getSearchText().split(" ");

			for (int i = 0; i < searchWords.length; i++) {

				// Whole words
				if (searchOptions.isWholeWords()) {
					query.append("(" + contentField
							+ " GLOB '"
							+ escapeQuotes(MaktabaUtils.ignoreOrNot(searchWords[i],
									searchOptions.isIgnoreChars())) + " *' OR ");
					query.append(contentField
							+ " GLOB '* "
							+ escapeQuotes(MaktabaUtils.ignoreOrNot(searchWords[i],
									searchOptions.isIgnoreChars())) + "' OR ");
					query.append(contentField
							+ " GLOB '* "
							+ escapeQuotes(MaktabaUtils.ignoreOrNot(searchWords[i],
									searchOptions.isIgnoreChars())) + " *' OR ");
					query.append(contentField
							+ " GLOB '"
							+ escapeQuotes(MaktabaUtils.ignoreOrNot(searchWords[i],
									searchOptions.isIgnoreChars())) + "')");
				} else {
					query.append(contentField
							+ " GLOB '*"
							+ escapeQuotes(MaktabaUtils.ignoreOrNot(searchWords[i],
									searchOptions.isIgnoreChars())) + "*' ");
				}

				// AllWords joins the conditions with and; any other mode reaching here uses or.
				// For example, ab cd with AllWords and wholeWords off gives contentp GLOB '*ab*'
				// and contentp GLOB '*cd*'.
				if (i < searchWords.length - 1) {
					if (searchOptions.getSearchMatch() == SearchMatch.AllWords) {
						query.append(" and ");
					} else {
						query.append(" or ");
					}
				}
			}
		}
		return query.toString();
	}
}
