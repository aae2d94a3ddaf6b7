/*
 * Search targets. The query builders send OnlyTitles to the title table and every other value to
 * the content table.
 */
package org.alratro.maktabaahmadiamuslima.search;

public enum SearchType {

    Indexed, OnlyTitles, CompleteBook;

}
