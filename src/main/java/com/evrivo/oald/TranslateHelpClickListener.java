/*
 * Click handler that restarts the app from the translate activity through AppHelper.restartApp,
 * whatever view was clicked.
 */
package com.evrivo.oald;

import android.view.View;

import com.evrivo.core.AppHelper;

final class TranslateHelpClickListener implements View.OnClickListener {
    private TranslateActivity activity;

    TranslateHelpClickListener(TranslateActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        AppHelper.restartApp(this.activity);
    }
}
