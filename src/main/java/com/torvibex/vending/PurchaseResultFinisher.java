package com.torvibex.vending;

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
		// -1 is Activity.RESULT_OK; the result is set after handling and before finishing.
		activity.setResult(-1);
		activity.finish();
	}
}
