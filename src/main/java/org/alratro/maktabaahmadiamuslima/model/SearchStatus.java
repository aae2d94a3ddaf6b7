/*
 * The three stages of a search: not started, running and complete.
 */
package org.alratro.maktabaahmadiamuslima.model;

public enum SearchStatus {

	NOT_STARTED, RUNNING, COMPLETE;
}
