/*
 * Forwards loader broadcasts to SettingsSoundActivity. Progress broadcasts update the progress
 * bar, and every other action is handed on as a download event.
 */
package com.evrivo.oald.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evrivo.core.loadbase.BaseLoaderService;

final class DownloadReceiver extends BroadcastReceiver {
    private SettingsSoundActivity activity;

    DownloadReceiver(SettingsSoundActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(BaseLoaderService.ACTION_PROGRESS)) {
            if (intent != null) {
                // A missing extra reads as 0, and updateProgress then shows empty text.
                long total = intent.getLongExtra("total", 0);
                long current = intent.getLongExtra("current", 0);
                activity.updateProgress(total, current);
            }
        } else {
            // The intent is stored before the event is handled, so dialog listeners can later read
            // its id and retry data from resultIntent.
            activity.resultIntent = intent;
            activity.onDownloadEvent(action);
        }
    }
}
