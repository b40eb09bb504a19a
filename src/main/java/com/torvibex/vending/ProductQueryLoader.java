/*
 * Waits for the billing connection latch, then starts a PurchasesTask on the activity's service;
 * the task gets a one-element array holding null instead of an item list.
 */
package com.torvibex.vending;

import java.util.ArrayList;

final class ProductQueryLoader implements Runnable {
    private PurchaseActivity activity;

    ProductQueryLoader(PurchaseActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        try {
            activity.connectedLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        PurchasesTask task = new PurchasesTask(activity.billingService, activity);
        task.execute(new ArrayList[] {null});
    }
}
