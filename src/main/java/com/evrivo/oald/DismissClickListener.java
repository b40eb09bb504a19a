/*
 * Dialog button handler that only closes the dialog; TestModeDialog uses it for its Cancel button.
 */
package com.evrivo.oald;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
    DismissClickListener() {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
