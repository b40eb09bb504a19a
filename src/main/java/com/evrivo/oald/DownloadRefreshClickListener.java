package com.evrivo.oald;

import android.view.View;

/**
 * Refreshes the download list of the owning screen on click.
 */
final class DownloadRefreshClickListener implements View.OnClickListener {
    private DownloadSelectedActivity context;
    
    DownloadRefreshClickListener(DownloadSelectedActivity context) {
        this.context = context;
    }

    @Override
    public final void onClick(View v) {
        DownloadSelectedActivity.refreshDownloads(context);
    }
}
