/*
 * Reset button handler for the test-mode dialog: it clears every value in the TEST_MODE_PREFS
 * preferences, writing them synchronously with commit, then closes the dialog.
 */
package com.evrivo.oald;

import android.content.Context;
import android.content.DialogInterface;

final class ResetClickListener implements DialogInterface.OnClickListener {
    private TestModeDialog dialog;

    ResetClickListener(TestModeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.dialog.context.getSharedPreferences("TEST_MODE_PREFS", Context.MODE_PRIVATE).edit().clear().commit();
        dialog.dismiss();
    }
}
