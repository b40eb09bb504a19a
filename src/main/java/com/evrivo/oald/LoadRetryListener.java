/*
 * On any button, removes managed dialog 3 from the LoadBase activity and takes no other action.
 */
package com.evrivo.oald;

import android.content.DialogInterface;

final class LoadRetryListener implements DialogInterface.OnClickListener {
    private LoadBase loadActivity;

    LoadRetryListener(LoadBase loadActivity) {
        this.loadActivity = loadActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        loadActivity.removeDialog(3);
    }
}
