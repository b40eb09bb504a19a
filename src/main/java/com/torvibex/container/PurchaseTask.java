/*
 * Refreshes owned purchases through the activity's billing client instead of the worker thread.
 * onPreExecute starts the update with a PurchaseResultListener, whose callback feeds handleResult.
 * doInBackground only returns a placeholder, and ignoreResult stops onPostExecute from handling
 * it.
 */
package com.torvibex.container;

import com.torvibex.vending.PurchasesResult;
import com.torvibex.vending.ResponseCode;
import com.torvibex.vending.billing.BillingClient;
import com.evrivo.oald.billing.BillingProvider;

import java.util.ArrayList;

public final class PurchaseTask extends BaseBuyTask {
    private BillingClient billingService;
    private BillingProvider billingOwner = null;

    /**
     * Throws unless the host activity is a BillingProvider.
     */
    public PurchaseTask(ContextHolder h) {
        super(h);
        if (!(h.getActivity() instanceof BillingProvider)) {
            throw new RuntimeException("For in-app operation used non IBillingOwner class");
        } else {
            this.billingOwner = (BillingProvider) h.getActivity();
            this.ignoreResult = true;
        }
    }

    /**
     * billingService is assigned in onPreExecute, so this call depends on the task having been
     * executed.
     */
    public final void cancelRequest() {
        this.billingService.onStop();
    }

    protected final Object doInBackground(Object[] params) {
        return new PurchasesResult(ResponseCode.UNKNOWN, new ArrayList());
    }


    protected final void onPreExecute() {
        if (!this.dialogSuppressed) {
            this.progressDialog = new ProgressDialogFragment();
            this.progressDialog.show(this.host.getSupportFragmentManager(), "task_progress_dialog_buy");
            this.progressDialog.setCancelAction(new CancelPurchaseTasksRunnable());
        }

        this.billingService = this.billingOwner.getBilling();
        this.billingService.startUpdate("", new PurchaseResultListener(this));
    }
}
