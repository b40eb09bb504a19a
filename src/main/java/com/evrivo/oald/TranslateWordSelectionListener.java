/*
 * Word-selection listener for the translate activity: a failure or cancellation stops the progress
 * indicator, and a selected word is stored as the pager web view's tag before the activity
 * refreshes its view.
 */
package com.evrivo.oald;

import com.evrivo.core.WordItem;

final class TranslateWordSelectionListener implements WordSelectionListener {
    private TranslateActivity activity;

    TranslateWordSelectionListener(TranslateActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onLoadFailed() {
        this.activity.stopProgress();
    }

    @Override
    public final void onLoadCancelled() {
        this.activity.stopProgress();
    }

    @Override
    public final void onWordSelected(WordItem wordItem) {
        this.activity.pager.getWebView().setTag(wordItem);
        this.activity.refreshView();
    }
}
