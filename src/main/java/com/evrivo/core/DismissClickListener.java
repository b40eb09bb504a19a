/*
 * Cancel-button handler of the demo-mode sound dialog; it closes the wrapped dialog and does
 * nothing else.
 */
package com.evrivo.core;

import android.app.AlertDialog;
import android.view.View;

final class DismissClickListener implements View.OnClickListener {
    private AlertDialog dialog;

    DismissClickListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
    }
}
