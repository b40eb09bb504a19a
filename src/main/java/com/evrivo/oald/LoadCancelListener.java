package com.evrivo.oald;

import android.content.DialogInterface;

/**
 * On any button, removes managed dialog 4, sets buttonAction to 1 so the action button does
 * nothing, and finishes the LoadBase screen.
 */
final class LoadCancelListener implements DialogInterface.OnClickListener {
    private LoadBase loadActivity;

    LoadCancelListener(LoadBase loadActivity) {
        this.loadActivity = loadActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        loadActivity.removeDialog(4);
        loadActivity.buttonAction = 1;
        loadActivity.finish();
    }
}
