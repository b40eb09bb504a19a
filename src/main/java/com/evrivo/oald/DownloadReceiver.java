/*
 * Receiver bound to one DownloadProgressActivity that acts only on the loader service's error
 * action: it shows an error dialog with the broadcast's errorMessage extra, then updates the
 * activity's state and progress.
 */
package com.evrivo.oald;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evrivo.core.loadbase.BaseLoader;
import com.evrivo.core.loadbase.BaseLoaderService;

final class DownloadReceiver extends BroadcastReceiver {
    private DownloadProgressActivity activity;

    DownloadReceiver(DownloadProgressActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(final Context context, Intent intent) {
        if (intent.getAction().equals(BaseLoaderService.ACTION_ERROR)) {
            // Both earlier dialogs close first so only the new error dialog stays open; storing it
            // in errorDialog lets the next error close it in turn.
            DownloadProgressActivity.closeDialog(this.activity.stopDialog);
            DownloadProgressActivity.closeDialog(this.activity.errorDialog);
            this.activity.errorDialog = BaseLoader
                    .showLoadBaseDialog(
                        this.activity, 
                        intent.getStringExtra("errorMessage"));
            this.activity.updateState();
            this.activity.refreshProgress();
        }
    }

}
