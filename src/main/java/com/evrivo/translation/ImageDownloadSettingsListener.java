/*
 * Dialog button handler that opens the image download screen. It builds an intent through
 * OALDTabActivity.createIntent with the settings tab, the image settings child screen and the
 * download image activity kind, then starts that intent from the translation activity.
 */
package com.evrivo.translation;

import android.content.DialogInterface;
import android.content.Intent;

import com.evrivo.oald.ActivityKind;
import com.evrivo.oald.ChildScreen;
import com.evrivo.oald.MainTab;
import com.evrivo.oald.OALDTabActivity;

/**
 * Handles download image settings popup dialog
 */
final class ImageDownloadSettingsListener implements DialogInterface.OnClickListener {
    private TranslateImpl impl;

    /**
     * Constructor
     *
     * @param impl translation view
     */
    ImageDownloadSettingsListener(TranslateImpl impl) {
        this.impl = impl;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = OALDTabActivity.createIntent(impl.activity, MainTab.settings, ChildScreen.settingsImageActivity, ActivityKind.DOWNLOAD_IMAGE_ACTIVITY);
        impl.activity.startActivity(intent);
    }
}
