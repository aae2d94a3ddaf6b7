/*
 * Builds a SQLite SELECT string from SearchOptions using LIKE patterns instead of GLOB. The search
 * type picks the table, and each match mode adds its conditions. The search text is used as typed,
 * with quotes escaped, and has no whole-word or ignore-characters option.
 */
package org.alratro.maktabaahmadiamuslima.search;

public class SearchTask {

    // Doubles single quotes so the text stays inside its SQL string literal
    private static String escapeQuotes(String text) {
        return text == null ? null : text.replace("'", "''");
    }

    public String buildQuery(SearchOptions searchOptions) {
        StringBuilder query = new StringBuilder();
        String contentField = "contentp";
        if (searchOptions.getSearchType() == SearchType.OnlyTitles) {
            query.append("select pageno, title as content from title where ");
            contentField = "title";
        } else
            query.append("select pageno, contentf as content from content where ");

        // In LIKE, % matches any run of characters. By default SQLite compares ASCII letters
        // case-insensitively, so ab also matches AB.
        if (searchOptions.getSearchMatch() == SearchMatch.FullMatch) {
            query.append(contentField + " like '%" + escapeQuotes(searchOptions.getSearchText()) + "%'");
        } else if (searchOptions.getSearchMatch() == SearchMatch.OrderMatch) {
            // The words are chained into one pattern in their given order. For example, ab cd
            // gives like '%ab%cd%'.
            String[] searchWords = searchOptions.getSearchText().split(" ");

            query.append(contentField + " like '%");
            for (String word : searchWords) {
                query.append(escapeQuotes(word));
                query.append("%");
            }
            query.append("'");
        } else if (searchOptions.getSearchMatch() == SearchMatch.AllWords) {
            // Each word adds its own condition, joined with and. For example, ab cd gives contentp
            // like '%ab%' and contentp like '%cd%'.
            String[] searchWords = searchOptions.getSearchText().split(" ");

            for (int i = 0; i < searchWords.length; i++) {
                query.append(contentField + " like '%" + escapeQuotes(searchWords[i]) + "%'");
                if (i < searchWords.length - 1) {
                    query.append(" and ");
                }
            }
        } else if (searchOptions.getSearchMatch() == SearchMatch.AnyWord) {
            // This is the same per-word chain as AllWords, but joined with or, so a row matching
            // any single word qualifies.
            String[] searchWords = searchOptions.getSearchText().split(" ");

            for (int i = 0; i < searchWords.length; i++) {
                query.append(contentField + " like '%" + escapeQuotes(searchWords[i]) + "%'");
                if (i < searchWords.length - 1) {
                    query.append(" or ");
                }
            }
        }
        return query.toString();
    }
}
