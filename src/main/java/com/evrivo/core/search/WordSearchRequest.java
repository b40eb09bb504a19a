/*
 * Search request that forwards the result position to an OnIndexSelectedListener.
 */
package com.evrivo.core.search;

import com.evrivo.core.OnIndexSelectedListener;

/**
 * Search for a word; the result goes to the callback, if one is set.
 */
public final class WordSearchRequest extends SearchRequest {
    private OnIndexSelectedListener callback;

    public WordSearchRequest(String word, SearchType searchType, int dictionaryId) {
        super(word, searchType, dictionaryId);
    }

    public final void setCallback(OnIndexSelectedListener callback) {
        this.callback = callback;
    }

    @Override
    public final void setResult(int result) {
        // Without a callback the result is dropped, so set it before the search finishes.
        if (callback != null) {
            callback.onIndexSelected(result);
        }
    }
}
