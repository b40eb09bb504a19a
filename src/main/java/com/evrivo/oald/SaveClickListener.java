/*
 * Save button handler for the test-mode dialog: it stores the news-devel checkbox state under
 * KEY_NEWS_DEVEL in TEST_MODE_PREFS with commit, then closes the dialog.
 */
package com.evrivo.oald;

import android.content.Context;
import android.content.DialogInterface;

final class SaveClickListener implements DialogInterface.OnClickListener {
    private TestModeDialog dialog;

    SaveClickListener(TestModeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // this.dialog is the TestModeDialog that holds the checkbox, while the bare dialog
        // parameter is the Android dialog being closed.
        this.dialog.context.getSharedPreferences("TEST_MODE_PREFS", Context.MODE_PRIVATE).edit().putBoolean("KEY_NEWS_DEVEL", this.dialog.newsDevelBox.isChecked()).commit();
        dialog.dismiss();
    }
}
