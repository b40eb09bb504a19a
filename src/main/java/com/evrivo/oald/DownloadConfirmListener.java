/*
 * Dialog listener that calls the static DownloadSelectedActivity.confirmDownload with the held
 * activity, whichever button was pressed.
 */
package com.evrivo.oald;

import android.content.DialogInterface;

final class DownloadConfirmListener implements DialogInterface.OnClickListener {

    private DownloadSelectedActivity context;

    DownloadConfirmListener(DownloadSelectedActivity context) {
        this.context = context;
    }

    @Override
    public final void onClick(
            DialogInterface dialog, int which) {
        DownloadSelectedActivity.confirmDownload(context);
    }

}
