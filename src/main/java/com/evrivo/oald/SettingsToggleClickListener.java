/*
 * Click handler on the translate screen: if the settings have a pending change, it consumes that
 * change and refreshes the activity; otherwise it cancels the settings.
 */
package com.evrivo.oald;

import android.view.View;

import com.evrivo.oald.settings.SettingsActivity;

final class SettingsToggleClickListener implements View.OnClickListener {
    private TranslateActivity activity;

    SettingsToggleClickListener(TranslateActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (SettingsActivity.hasPendingChange(this.activity)) {
            SettingsActivity.consumePendingChange(this.activity);
            this.activity.refresh();
            return;
        }
        this.activity.cancelSettings();
    }
}
