/*
 * Dialog button listener that opens the sound settings screen inside the settings tab.
 */
package com.evrivo.oald.billing;

import android.app.Activity;
import android.content.DialogInterface;

import com.evrivo.oald.ActivityKind;
import com.evrivo.oald.ChildScreen;
import com.evrivo.oald.MainTab;
import com.evrivo.oald.OALDTabActivity;

/**
 * Opens the sound settings, where the sound bases are downloaded.
 */
final class SoundDownloadListener implements DialogInterface.OnClickListener {

    private Activity activity;

    SoundDownloadListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The intent names the settings tab and the sound screen's kind, which
        // SettingsActivity.onResume reads to open SettingsSoundActivity.
        activity.startActivity(OALDTabActivity.createIntent(activity, MainTab.settings, ChildScreen.settingsSoundActivity, ActivityKind.SETTINGS_SOUND_ACTIVITY));
    }
}
