/*
 * Cancel button for image downloads: tells BaseLoaderService to cancel and hides the progress
 * panel.
 */
package com.evrivo.oald.settings;

import android.content.Intent;
import android.view.View;

import com.evrivo.core.loadbase.BaseLoaderService;

final class ImageCancelClickListener implements View.OnClickListener {
    private ImageProgressHolder progressHolder;

    ImageCancelClickListener(ImageProgressHolder progressHolder) {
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
