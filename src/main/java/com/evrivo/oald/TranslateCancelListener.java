/*
 * Dialog button handler that cancels the translate activity's settings, whatever button was
 * pressed.
 */
package com.evrivo.oald;

import android.content.DialogInterface;

final class TranslateCancelListener implements DialogInterface.OnClickListener {
    private TranslateActivity activity;

    TranslateCancelListener(TranslateActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.cancelSettings();
    }
}
