/*
 * Forwards a click on the top search button to DictionaryActivity.toggleSearchMode, which does the
 * switching.
 */
package com.evrivo.oald;

import android.view.View;

/**
 * Switches the dictionary screen between headword and full-text search.
 */
final class SearchTopButtonListener implements View.OnClickListener {
    private DictionaryActivity activity;

    SearchTopButtonListener(DictionaryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.toggleSearchMode();
    }
}
