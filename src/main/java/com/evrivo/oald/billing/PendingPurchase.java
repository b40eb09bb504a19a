/*
 * Holds the dialog, activities, level and sound type that BillingManager.reportError needs. With
 * them it closes the progress dialog and shows either an error or, when the item was already
 * bought, the restored message.
 */
package com.evrivo.oald.billing;

import android.app.Activity;
import android.app.ProgressDialog;

import com.evrivo.sound.SoundType;

public final class PendingPurchase {
    final ProgressDialog dialog;
    final Activity activity;
    final PurchaseLevel state;
    final SoundType soundType;
    final Activity resultActivity;

    PendingPurchase(ProgressDialog dialog, Activity activity, PurchaseLevel state,
                    SoundType soundType, Activity resultActivity) {
        this.dialog = dialog;
        this.activity = activity;
        this.state = state;
        this.soundType = soundType;
        this.resultActivity = resultActivity;
    }
}
