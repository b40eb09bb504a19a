/*
 * Passes the whole search box text to DictionaryActivity.search after every edit; the two other
 * TextWatcher callbacks do nothing.
 */
package com.evrivo.oald;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Runs the dictionary search on every change of the search box.
 */
final class SearchTextWatcher implements TextWatcher {
    private DictionaryActivity activity;

    SearchTextWatcher(DictionaryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs once per change, so each typed character starts a search with the full current
        // text.
        activity.search(s.toString());
    }
}
