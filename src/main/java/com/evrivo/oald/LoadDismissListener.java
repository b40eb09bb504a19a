/*
 * On any button, removes managed dialogs 2 and 0 from the LoadBase activity, leaving buttonAction
 * and loading untouched.
 */
package com.evrivo.oald;

import android.content.DialogInterface;

final class LoadDismissListener implements DialogInterface.OnClickListener {
    private LoadBase loadActivity;

    LoadDismissListener(LoadBase loadActivity) {
        this.loadActivity = loadActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        loadActivity.removeDialog(2);
        loadActivity.removeDialog(0);
    }
}
