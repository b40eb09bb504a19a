/*
 * Waits on the activity's connection latch so billingService is set, then runs a
 * ProductDetailsTask over the stored item list, passed as the task's one varargs element.
 */
package com.torvibex.vending;

import java.util.ArrayList;

final class ItemListLoader implements Runnable {
    private PurchaseActivity activity;
    private final ArrayList items;

    ItemListLoader(PurchaseActivity activity, ArrayList items) {
		this.activity = activity;
		this.items = items;
	}

	public final void run() {
		try {
			activity.connectedLatch.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		ProductDetailsTask task = new ProductDetailsTask(activity.billingService, activity);
		task.execute(new ArrayList[] { this.items });
	}
}
