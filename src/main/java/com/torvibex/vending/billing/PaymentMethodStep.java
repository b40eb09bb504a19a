/*
 * Follow-up step for a group purchase that opens the payment method list for one item; it holds no
 * dispatcher, so outcomes arrive only through the activity result with code 4081.
 */
package com.torvibex.vending.billing;

import android.app.Activity;

final class PaymentMethodStep implements BillingStep {
	private IapServiceManager manager;
	private Activity activity;
	private String itemGroupId;
	private String itemId;

	PaymentMethodStep(IapServiceManager manager, Activity activity, String itemGroupId, String itemId) {
		this.manager = manager;
		this.activity = activity;
		this.itemGroupId = itemGroupId;
		this.itemId = itemId;
	}

	@Override
	public void execute() {
		this.manager.startPaymentMethodList(this.activity, this.itemGroupId, this.itemId);
	}
}
