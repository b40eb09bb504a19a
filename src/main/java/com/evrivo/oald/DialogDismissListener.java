/*
 * View click handler that dismisses the alert dialog given at construction and does nothing else
 * with the click.
 */
package com.evrivo.oald;

import android.app.AlertDialog;
import android.view.View;

final class DialogDismissListener implements View.OnClickListener {
    private AlertDialog dialog;

    DialogDismissListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public final void onClick(final View v) {
        dialog.dismiss();
    }
}
