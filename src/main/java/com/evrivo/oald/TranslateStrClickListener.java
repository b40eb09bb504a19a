package com.evrivo.oald;

import android.view.View;

final class TranslateStrClickListener implements View.OnClickListener {
    private TranslateStrActivity activity;

    TranslateStrClickListener(TranslateStrActivity activity) {
        this.activity = activity;
    }

    /**
     * Forwards every click to access$800.
     */
    @Override
    public final void onClick(View v) {
        TranslateStrActivity.access$800(this.activity);
    }
}
