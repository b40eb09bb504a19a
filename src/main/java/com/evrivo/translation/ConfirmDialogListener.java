package com.evrivo.translation;

import android.content.DialogInterface;

import com.evrivo.core.AppHelper;

/**
 * Handles generic on-click event for confirmation popup dialog
 */
final class ConfirmDialogListener implements DialogInterface.OnClickListener {
    private TranslateImpl impl;
    private boolean confirm;

    /**
     * Constructor
     *
     * @param impl    translation view
     * @param confirm when false, the app is restarted on click
     */
    ConfirmDialogListener(TranslateImpl impl, boolean confirm) {
        this.impl = impl;
        this.confirm = confirm;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (!confirm) {
            AppHelper.restartApp(impl.activity);
        }
    }
}
