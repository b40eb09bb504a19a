/*
 * Starts a restore from a button. Each click shows the progress dialog and calls
 * BillingManager.restore with the stored callback and pending purchase, leaving the manager's
 * level unchanged.
 */
package com.evrivo.oald.billing;

import android.app.ProgressDialog;
import android.view.View;

final class RestoreClickListener implements View.OnClickListener {

    private ProgressDialog dialog;
    private BillingManager manager;
    private ResultCallback callback;
    private PendingPurchase pending;

    RestoreClickListener(ProgressDialog dialog, BillingManager manager, ResultCallback callback, PendingPurchase pending) {
        this.dialog = dialog;
        this.manager = manager;
        this.callback = callback;
        this.pending = pending;
    }

    @Override
    public final void onClick(View v) {
        dialog.show();
        manager.restore(callback, pending);
    }
}
