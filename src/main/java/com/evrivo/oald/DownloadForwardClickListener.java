/*
 * Click listener for the forward button. It hands its screen to the static askToConfirmDownload,
 * which shows the size dialog.
 */
package com.evrivo.oald;

import android.view.View;

/**
 * Asks the owning screen to confirm the download of the checked bases on click.
 */
final class DownloadForwardClickListener implements View.OnClickListener {
    private DownloadSelectedActivity context;
    
    DownloadForwardClickListener(DownloadSelectedActivity context) {
        this.context = context;
    }

    @Override
    public final void onClick(View v) {
        DownloadSelectedActivity.askToConfirmDownload(context);
    }
}
