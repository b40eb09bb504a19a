/*
 * Word-selection listener for TranslateStrActivity: choosing a word resets the navigator and
 * refreshes the web view, while load failures and cancellations are ignored.
 */
package com.evrivo.oald;

import com.evrivo.core.AppHelper;
import com.evrivo.core.WordItem;

final class StrWordSelectionListener implements WordSelectionListener {
    private TranslateStrActivity activity;

    StrWordSelectionListener(TranslateStrActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onLoadFailed() {
    }

    @Override
    public final void onLoadCancelled() {
    }

    @Override
    public final void onWordSelected(WordItem wordItem) {
        this.activity.navigator.reset();
        AppHelper.refreshWebView(this.activity.webView);
    }
}
