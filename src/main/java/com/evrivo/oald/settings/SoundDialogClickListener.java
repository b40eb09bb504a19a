/*
 * Handles the buttons of the sound settings dialogs, choosing the action by the dialog id given at
 * construction and the button pressed.
 */
package com.evrivo.oald.settings;

import android.content.DialogInterface;

import com.evrivo.core.loadbase.BaseLoader;
import com.evrivo.oald.DownloadSelectedActivity;

import java.util.ArrayList;

final class SoundDialogClickListener implements DialogInterface.OnClickListener {
    private SettingsSoundActivity activity;
    // Id of the dialog this listener serves
    private int what;

    public SoundDialogClickListener(SettingsSoundActivity activity, int what) {
        this.activity = activity;
        this.what = what;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The dialog is closed first for every button, so the negative button only closes it.
        dialog.dismiss();
        if (which == DialogInterface.BUTTON_POSITIVE) {
            switch (what) {
                case 1:
                    activity.onConfirmed();
                    break;
                case 2:
                    // Applies the sound stored in pendingSound when the dialog was opened.
                    activity.setSound(activity.pendingSound);
                    break;
                case 3:
                case 4:
                    if (activity.resultIntent != null) {
                        // A missing id reads as -1 before the notification is cancelled.
                        long id = activity.resultIntent.getLongExtra("id", -1L);
                        BaseLoader.cancelNotification(activity, id);
                        activity.updateState();
                    }
                    break;
            }

        } else if (which == DialogInterface.BUTTON_NEUTRAL) {
            switch (what) {
                case 3:
                    // Retry is offered only for dialog 3. It clears the notification and restarts
                    // the download from the stored list, and only when that list exists.
                    if (activity.resultIntent != null) {
                        long id = activity.resultIntent.getLongExtra("id", -1L);
                        BaseLoader.cancelNotification(activity, id);
                        ArrayList dataToRetry = activity.resultIntent.getParcelableArrayListExtra("download_data_to_retry");
                        if (dataToRetry != null) {
                            // The progress panel is shown before the download restarts, so
                            // progress broadcasts have somewhere to land.
                            activity.showProgress(true);
                            DownloadSelectedActivity.startDownload(activity, dataToRetry);
                        }
                    }
                    break;
            }
        }
    }
}
