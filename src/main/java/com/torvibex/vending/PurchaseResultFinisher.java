/*
 * Once the billing connection latch opens, consumes the purchase described by the launching
 * intent's PURCHASE_INFO extra, then reports RESULT_OK and closes the activity.
 */
package com.torvibex.vending;

import android.app.Activity;

final class PurchaseResultFinisher implements Runnable {
    private PurchaseActivity activity;

	PurchaseResultFinisher(PurchaseActivity activity) {
		this.activity = activity;
	}

	public final void run() {
		try {
			activity.connectedLatch.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		PurchaseActivity.consumePurchase(activity, activity.getIntent().getStringArrayListExtra("PURCHASE_INFO"));
		// The result is set after handling and before finishing.
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}
}
