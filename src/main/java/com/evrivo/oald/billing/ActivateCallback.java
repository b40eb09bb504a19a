/*
 * Finishes a successful purchase. When the billing result arrives, it closes the progress dialog,
 * saves the level it was built with through PurchaseStateStore, and passes the sound type and
 * result activity to BillingUtils.onPurchaseCompleted. The result object itself is never read.
 */
package com.evrivo.oald.billing;

import android.app.Activity;
import android.app.ProgressDialog;

import com.evrivo.sound.SoundType;

final class ActivateCallback implements ResultCallback {

    private ProgressDialog dialog;
    private Activity activity;
    private PurchaseLevel state;
    private SoundType soundType;
    private Activity resultActivity;

    ActivateCallback(ProgressDialog dialog, Activity activity, PurchaseLevel state, SoundType soundType, Activity resultActivity) {
        this.dialog = dialog;
        this.activity = activity;
        this.state = state;
        this.soundType = soundType;
        this.resultActivity = resultActivity;
    }

    @Override
    public final void onResult(Object result) {
        dialog.dismiss();
        PurchaseStateStore.saveState(activity, state);
        BillingUtils.onPurchaseCompleted(soundType, resultActivity);
    }
}
