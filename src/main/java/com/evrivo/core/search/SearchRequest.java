/*
 * Base for search requests carrying the text, search type and list id, all fixed at construction.
 */
package com.evrivo.core.search;

/**
 * A search that SearchHandler runs on the list dictionaryId. The hooks are called on the
 * handler's thread: onStart before the search, onHit for every hit, onFinish and then setResult
 * with the result position when it ends.
 */
public abstract class SearchRequest {
    public final int dictionaryId;
    public final String text;
    public final SearchType searchType;

    protected SearchRequest(String text, SearchType searchType, int dictionaryId) {
        this.text = text;
        this.searchType = searchType;
        this.dictionaryId = dictionaryId;
    }

    /**
     * The default hooks do nothing, so subclasses override only those they need.
     */
    public void onStart() {
    }

    public void onHit() {
    }

    public void onFinish() {
    }

    /**
     * The only required hook; subclasses decide where the result position goes.
     */
    public abstract void setResult(int result);
}
