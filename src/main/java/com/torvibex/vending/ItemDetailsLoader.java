/*
 * Background job that blocks until the activity's connection latch opens, so billingService is
 * set, then starts an OwnershipCheckTask with the stored item list as its single argument.
 */
package com.torvibex.vending;

import java.util.ArrayList;

final class ItemDetailsLoader implements Runnable {
    private PurchaseActivity activity;
    private final ArrayList items;

    ItemDetailsLoader(PurchaseActivity activity, ArrayList items) {
        this.activity = activity;
        this.items = items;
    }

    public final void run() {
        try {
            activity.connectedLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        OwnershipCheckTask task = new OwnershipCheckTask(activity.billingService, activity);
        task.execute(new ArrayList[] {items});
    }
}
