/*
 * Bridge that runs the client's followUpStep when initialization finishes, so followUpStep must be
 * set first.
 */
package com.torvibex.vending.billing;

import android.util.Log;

public final class InitHandler  {
	final BillingClient billingClient;

	InitHandler(BillingClient client) {
		this.billingClient = client;
	}

	public final void onInitComplete() {
		Log.i("shdd", ">> Billing: Init step complete");
		this.billingClient.followUpStep.execute();
	}
}
