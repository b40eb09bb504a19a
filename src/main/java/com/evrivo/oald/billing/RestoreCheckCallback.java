/*
 * Completes a restore. Once the purchase list arrives, it closes the progress dialog. Only if the
 * list holds FULL or FULL_UPGRADED does it save the level it was built with and run
 * BillingUtils.onPurchaseCompleted.
 */
package com.evrivo.oald.billing;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.oxford.oald.common.gp.R;
import com.torvibex.vending.billing.BillingError;
import com.evrivo.core.AppHelper;
import com.evrivo.sound.SoundType;

import java.util.List;

final class RestoreCheckCallback implements ResultCallback {

    private ProgressDialog dialog;
    private Activity activity;
    private PurchaseLevel state;
    private SoundType soundType;
    private Activity resultActivity;

    RestoreCheckCallback(ProgressDialog dialog, Activity activity, PurchaseLevel state, SoundType soundType, Activity resultActivity) {
        this.dialog = dialog;
        this.activity = activity;
        this.state = state;
        this.soundType = soundType;
        this.resultActivity = resultActivity;
    }

    @Override
    public final void onResult(Object result) {
        dialog.dismiss();

        try {
            List purchases = (List) result;

            // An empty list, or one holding only BASIC, shows the no-purchases toast and leaves
            // the saved level untouched.
            if (!purchases.contains(PurchaseLevel.FULL_UPGRADED) && !purchases.contains(PurchaseLevel.FULL)) {
                AppHelper.showToastWithDuration((Context) activity, activity.getString(R.string.iap_dialog_no_purchases_found), Toast.LENGTH_LONG);
                return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            BillingUtils.showBillingError(activity, BillingError.UNDEFINED);
            return;
        }
        // The level saved is the one given at construction, not one taken from the list.
        PurchaseStateStore.saveState(activity, state);
        BillingUtils.onPurchaseCompleted(soundType, resultActivity);
    }
}
