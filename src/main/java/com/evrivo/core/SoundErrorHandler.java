/*
 * Receives the results of one sound request started by DictionaryManager.playSound: either speex
 * bytes to play or an error to show over the given activity. What 1 forwards the bytes to the
 * loader thread through queueSpeex; what 2 turns an Integer code or a String into dialog text. In
 * demo mode the internet error opens a buy dialog instead of the plain error dialog.
 */
package com.evrivo.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.oxford.oald.common.gp.R;
import com.evrivo.oald.billing.PurchaseStateStore;

/**
 * Handles results of sound requests: speex data to be played, or an error given
 * as a message or as a numeric code.
 */
final class SoundErrorHandler extends Handler {
    private DictionaryManager manager;
    private Activity activity;

    SoundErrorHandler(DictionaryManager manager, Activity activity) {
        super();
        this.manager = manager;
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        Object obj = msg.obj;
        // Every handled case needs a payload, so a message without obj is dropped, including an
        // error that carries no detail.
        if (obj == null) {
            return;
        }
        switch (msg.what) {
            case 1:
                // Bytes from a network fetch play at sound index 1 with volume level 1 in the
                // current session; SpeexBufferRunnable loads them into the dictionary before
                // playing.
                byte[] speexData = (byte[]) obj;
                final WordSearcher session = manager.getCurrentSession();
                manager.queueSpeex(session, 1, 1, speexData);
                break;
            case 2:{
                String errMsg = null;
                if (obj instanceof Integer) {
                    int errRes;
                    // Code 0 selects the internet error text and 1 the server error text; any
                    // other code sets errRes to -1, which later leaves errMsg null.
                    switch (((Integer) obj).intValue()) {
                        case 0:
                            errRes = R.string.extsound_dialog_error_internet_msg;
                            break;
                        case 1:
                            errRes = R.string.extsound_dialog_error_server_msg;
                            break;
                        default:
                            errRes = -1;
                            break;
                    }
                    // Only the internet error is diverted in demo mode; a server error in demo
                    // mode still shows the plain dialog.
                    if (errRes == R.string.extsound_dialog_error_internet_msg && PurchaseStateStore.isDisabled()) {
                        showDemoModeErrorDialog(activity);
                        return;
                    }
                    errMsg = (errRes == -1) ? null : activity.getString(errRes);
                } else if (obj instanceof String) {
                    // Any payload that is neither Integer nor String leaves errMsg null, but the
                    // dialog is still shown.
                    errMsg = (String) obj;
                }
                showExtSoundError(errMsg, activity);
                break;
            }
            default:
                break;
        }
    }

    private void showDemoModeErrorDialog(Activity activity) {
        // Both dialogs are built on the root activity returned by AppHelper rather than on the
        // passed activity.
        Activity finalActivity = AppHelper.getRootActivity(activity);

        AlertDialog.Builder builder = new AlertDialog.Builder(finalActivity);
        View inflatedView = finalActivity.getLayoutInflater().inflate(R.layout.custom_dialog, null);

        TextView msg = (TextView) inflatedView.findViewById(R.id.msg);
        Button btnOk = (Button) inflatedView.findViewById(R.id.positive_btn);
        Button btnNo = (Button) inflatedView.findViewById(R.id.negative_btn);
        Button btnNeutral = (Button) inflatedView.findViewById(R.id.neutral_btn);

        msg.setText(finalActivity
                .getString(R.string.extsound_dialog_error_internet_msg_demo));
        // The layout has three buttons; hiding the neutral one leaves only buy and cancel.
        btnNeutral.setVisibility(View.GONE);
        builder.setView(inflatedView);

        // The dialog is created before the listeners are attached because both listeners need it
        // in order to dismiss it.
        final AlertDialog dialog = builder.create();

        btnOk.setText(R.string.in_app_buy);
        btnOk.setOnClickListener(new BuyClickListener(dialog, finalActivity));
        btnNo.setText(R.string.shdd_register_dialog_cancel);
        btnNo.setOnClickListener(new DismissClickListener(dialog));

        dialog.show();
    }

    private void showExtSoundError(String errMsg, Activity activity) {
        // No dialog is shown for a finishing activity; this check uses the passed activity, not
        // the root one.
        if (activity.isFinishing()) {
            return;
        }
        Activity finalActivity = AppHelper.getRootActivity(activity);
        AlertDialog.Builder builder = new AlertDialog.Builder(finalActivity);
        LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE );
        View inflatedView = inflater.inflate(R.layout.dialog_sound_msg, null);
        TextView message = (TextView)inflatedView.findViewById(R.id.msg);
        message.setText(errMsg);
        builder.setView(inflatedView);
        builder.setTitle(R.string.extsound_dialog_error_title);
        builder.setPositiveButton(R.string.extsound_dialog_btn_ok,
                new DialogDismissListener());
        AlertDialog alert = builder.create();
        alert.show();
    }
}
