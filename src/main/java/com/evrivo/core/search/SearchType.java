/*
 * Search modes, one constant per kind of query a request can ask for.
 */
package com.evrivo.core.search;

/**
 * Kinds of search that SearchHandler runs.
 */
public enum SearchType {
    WILL_CARD,
    FUZZY,
    ANAGRAM,
    SPELLING,
    FULL_TEXT
}
