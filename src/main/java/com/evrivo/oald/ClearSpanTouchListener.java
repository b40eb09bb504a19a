/*
 * Touch listener that removes the highlighted selection span from the text view and hides the
 * article that is showing. It then lets the touch carry on to other handlers.
 */
package com.evrivo.oald;

import android.view.MotionEvent;
import android.view.View;

final class ClearSpanTouchListener implements View.OnTouchListener {
    private TranslateStrActivity activity;

    ClearSpanTouchListener(TranslateStrActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (this.activity.selectedSpan != null) {
            this.activity.spannable.removeSpan(this.activity.selectedSpan);
            this.activity.textView.setText(this.activity.spannable);
            TranslateStrActivity.hideArticle(this.activity);
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }
}
