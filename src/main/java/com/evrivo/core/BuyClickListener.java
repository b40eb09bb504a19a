/*
 * Click handler for the buy button of the demo-mode sound error dialog: it closes that dialog
 * first, then passes the activity to AppHelper.openHomeOrRegistration.
 */
package com.evrivo.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

/** Dismisses the dialog and opens the purchase screen. */
final class BuyClickListener implements View.OnClickListener {
    private AlertDialog dialog;
    private Activity activity;

    BuyClickListener(AlertDialog dialog, Activity activity) {
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        AppHelper.openHomeOrRegistration(activity);
    }
}
