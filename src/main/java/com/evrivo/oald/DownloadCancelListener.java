/*
 * Dialog button handler that dismisses the dialog, cancels the running download in the progress
 * activity, and then finishes that activity, in that order.
 */
package com.evrivo.oald;

import android.content.DialogInterface;

final class DownloadCancelListener implements DialogInterface.OnClickListener {

    private DownloadProgressActivity activity;

    DownloadCancelListener(DownloadProgressActivity activity) {
        this.activity = activity;
    }

    public final void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
        activity.cancelDownload();
        activity.finish();
    }

}
