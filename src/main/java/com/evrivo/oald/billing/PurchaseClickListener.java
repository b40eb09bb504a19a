/*
 * Starts a purchase from a button. Each click shows the progress dialog and calls
 * BillingManager.purchase with the stored level, callback and pending purchase. The dialog is
 * later dismissed by the callback or by reportError.
 */
package com.evrivo.oald.billing;

import android.app.ProgressDialog;
import android.view.View;

final class PurchaseClickListener implements View.OnClickListener {

    private ProgressDialog dialog;
    private BillingManager manager;
    private PurchaseLevel state;
    private ResultCallback callback;
    private PendingPurchase pending;

    PurchaseClickListener(ProgressDialog dialog, BillingManager manager, PurchaseLevel state, ResultCallback callback, PendingPurchase pending) {
        this.dialog = dialog;
        this.manager = manager;
        this.state = state;
        this.callback = callback;
        this.pending = pending;
    }

    @Override
    public final void onClick(View v) {
        dialog.show();
        manager.purchase(state, callback, pending);
    }
}
