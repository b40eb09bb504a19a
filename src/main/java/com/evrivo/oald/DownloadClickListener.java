/*
 * View click handler that does not act on the click itself; it passes its progress activity to the
 * static confirmStopOrClose method.
 */
package com.evrivo.oald;

import android.view.View;

final class DownloadClickListener implements View.OnClickListener {

    private DownloadProgressActivity activity;

    DownloadClickListener(DownloadProgressActivity activity) {
        this.activity = activity;
    }

    public final void onClick(final View v) {
        DownloadProgressActivity.confirmStopOrClose(activity);
    }

}
