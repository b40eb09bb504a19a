/*
 * Click handler that opens the article for the text selection in TranslateStrActivity; the clicked
 * view itself is never used.
 */
package com.evrivo.oald;

import android.view.View;

final class TranslateStrClickListener implements View.OnClickListener {
    private TranslateStrActivity activity;

    TranslateStrClickListener(TranslateStrActivity activity) {
        this.activity = activity;
    }

    /**
     * Forwards every click to showSelectionArticle.
     */
    @Override
    public final void onClick(View v) {
        TranslateStrActivity.showSelectionArticle(this.activity);
    }
}
