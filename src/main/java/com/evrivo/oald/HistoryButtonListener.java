/*
 * Click listener that opens HistoryActivity for a result.
 */
package com.evrivo.oald;

import android.content.Intent;
import android.view.View;

/**
 * Opens the history; DictionaryActivity.onActivityResult handles request code 300.
 */
final class HistoryButtonListener implements View.OnClickListener {
    private DictionaryActivity activity;

    HistoryButtonListener(DictionaryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // The request code 300 must match the one DictionaryActivity checks on return.
        activity.startActivityForResult(new Intent(activity, HistoryActivity.class), 300);
    }
}
