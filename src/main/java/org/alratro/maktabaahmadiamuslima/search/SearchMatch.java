/*
 * The ways search words must match: all words, any word, the whole text as one piece, or the words
 * in the given order.
 */
package org.alratro.maktabaahmadiamuslima.search;

public enum SearchMatch {

    AllWords, AnyWord, FullMatch, OrderMatch;
}
