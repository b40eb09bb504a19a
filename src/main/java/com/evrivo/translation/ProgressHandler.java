package com.evrivo.translation;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

import com.oxford.oald.common.gp.R;

/**
 * Progress dialog driven by message codes. 0 schedules a show one second later, 13 shows it, 14
 * dismisses it. The dialog is indeterminate and the user cannot cancel it.
 */
public final class ProgressHandler extends Handler {
    private Activity activity;
    private ProgressDialog progressDialog;

    public ProgressHandler(Activity activity) {
        this.activity = activity;
        progressDialog = new ProgressDialog(resolveActivity());
        progressDialog.setMessage(activity.getString(R.string.shdd_direction_weit_title));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
    }

    /**
     * For an embedded child activity this returns its parent, otherwise the activity itself. The
     * dialog is created on this one and shown and dismissed only while it is not finishing.
     */
    private Activity resolveActivity() {
        return activity.isChild() ? activity.getParent() : activity;
    }

    public final boolean isProgressShowing() {
        return progressDialog.isShowing();
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                // Show the dialog only if the work takes longer than a second
                sendMessageDelayed(obtainMessage(13), 1000L);
                return;

            case 13:
                // A second 13 while the dialog is visible does nothing.
                if (progressDialog == null || !progressDialog.isShowing()) {
                    if (!resolveActivity().isFinishing()) {
                        progressDialog.show();
                    }
                }
                return;

            case 14:
                // Work done within the second never shows the dialog.
                removeMessages(13);
                if (progressDialog != null && progressDialog.isShowing() && !resolveActivity().isFinishing()) {
                    progressDialog.dismiss();
                }
                return;

            default:
                super.handleMessage(msg);
        }
    }
}
