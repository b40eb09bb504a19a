/*
 * Delivers the billing client's purchase list to a PurchaseTask: it closes the task's progress
 * dialog, if there is one, then passes the ListResult to handleResult.
 */
package com.torvibex.container;

import com.torvibex.vending.result.ListResult;
import com.torvibex.vending.result.listener.ListListener;

final class PurchaseResultListener implements ListListener {
    private PurchaseTask purchaseTask;

    PurchaseResultListener(PurchaseTask task) {
        this.purchaseTask = task;
    }

    @Override
    public final void onListResult(ListResult listResult) {
        if (this.purchaseTask.progressDialog != null) {
            this.purchaseTask.progressDialog.dismiss();
        }

        this.purchaseTask.handleResult(listResult);
    }
}
