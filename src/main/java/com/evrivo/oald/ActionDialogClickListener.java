/*
 * Button handler that closes the alert dialog first and then restarts the app through the host's
 * activity, so the dialog is gone before the restart begins.
 */
package com.evrivo.oald;

import android.app.AlertDialog;
import android.view.View;

import com.evrivo.core.AppHelper;

final class ActionDialogClickListener implements View.OnClickListener {

    private DialogHost host;
    private AlertDialog dialog;

    ActionDialogClickListener(DialogHost host, AlertDialog dialog) {
        this.host = host;
        this.dialog = dialog;
    }

    public final void onClick(final View v) {
        dialog.dismiss();
        AppHelper.restartApp(host.activity);
     }

}
