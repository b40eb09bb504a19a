/*
 * Dialog button handler that shows the sound download-later message as a long toast on the
 * activity given at construction. The clicked dialog and button are ignored.
 */
package com.evrivo.oald.billing;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Toast;

import com.oxford.oald.common.gp.R;
import com.evrivo.core.AppHelper;

final class DownloadLaterListener implements DialogInterface.OnClickListener {

    private Activity activity;

    DownloadLaterListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AppHelper.showToastWithDuration(activity, activity.getString(R.string.sound_download_later_dialog_msg), Toast.LENGTH_LONG);
    }
}
