/*
 * Restores purchases by querying the store on the AsyncTask worker thread and handing the
 * PurchasesResult to handleResult through onPostExecute. When the host is activity based, starting
 * the task also restarts the catalog price task, so prices are fetched alongside the restore.
 */
package com.torvibex.container;

import com.torvibex.vending.BillingHelper;
import com.torvibex.vending.PurchasesResult;
import com.torvibex.vending.ResponseCode;

import java.util.ArrayList;

public final class RestoreTask extends BaseBuyTask {
    public RestoreTask(ContextHolder h) {
        super(h);
    }

    public final void cancelRequest() {
    }

    private Object queryPurchases() {
        PurchasesResult result;
        try {
            // Short pause before querying the store.
            synchronized (this) {
                // wait must be called while holding this object's monitor, otherwise it throws
                // IllegalMonitorStateException.
                this.wait(789L);
            }

            result = (new BillingHelper(this.host.getContextWrapper())).getPurchases();
        } catch (Exception e) {
            result = new PurchasesResult(ResponseCode.UNKNOWN, new ArrayList());
        }

        return result;
    }

    protected final Object doInBackground(Object[] params) {
        return this.queryPurchases();
    }

    protected final void onPreExecute() {
        if (!this.dialogSuppressed) {
            this.progressDialog = new ProgressDialogFragment();
            this.progressDialog.show(this.host.getSupportFragmentManager(), "task_progress_dialog_buy");
            this.progressDialog.setCancelAction(new CancelPurchaseTasksRunnable());
        }

        if (this.host.isActivityBased()) {
            // Any running price task is cancelled before a new one takes its place in
            // CatalogFragment.priceTask.
            if (CatalogFragment.priceTask != null) {
                CatalogFragment.priceTask.cancel(true);
            }

            CatalogFragment.priceTask = CatalogFragment.createPriceTask(this.host.getActivity());
            CatalogFragment.priceTask.execute();
        }

    }
}
