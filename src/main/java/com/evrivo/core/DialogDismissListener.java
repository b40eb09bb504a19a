/*
 * Positive-button handler of the sound error dialog; it only closes its own dialog.
 */
package com.evrivo.core;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
