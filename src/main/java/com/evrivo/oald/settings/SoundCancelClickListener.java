/*
 * Cancel button for sound downloads: tells BaseLoaderService to cancel and hides the progress
 * panel.
 */
package com.evrivo.oald.settings;

import android.content.Intent;
import android.view.View;

import com.evrivo.core.loadbase.BaseLoaderService;

final class SoundCancelClickListener implements View.OnClickListener {
    private SoundProgressHolder progressHolder;

    SoundCancelClickListener(SoundProgressHolder progressHolder) {
        this.progressHolder = progressHolder;
    }

    @Override
    public final void onClick(View v) {
        progressHolder.host.startService(new Intent(progressHolder.host,
                BaseLoaderService.class).putExtra("cancel", true));
        // The panel is hidden at once, without waiting for the service to confirm.
        progressHolder.activity.showProgress(false);
    }
}
