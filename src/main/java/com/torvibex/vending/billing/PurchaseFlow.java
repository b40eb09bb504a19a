/*
 * Two-stage product query: first the purchased-items list, then the product's availability, each
 * through its own dispatcher wrapping a callback that writes back into this flow. The callbacks
 * merge both results into one CombinedResult for the caller's dispatcher, or pass on the first
 * error.
 */
package com.torvibex.vending.billing;

import android.app.Activity;

import com.torvibex.vending.result.AvailableResult;
import com.torvibex.vending.result.ListResult;
import com.torvibex.vending.result.ResultDispatcher;
import com.torvibex.vending.result.listener.AvailableListener;
import com.torvibex.vending.result.listener.ListListener;

final class PurchaseFlow implements BillingStep {
	private IapServiceManager manager;
	private ResultDispatcher listener;
	private Activity activity;
	private String productId;
	ResultDispatcher callback;
	private ListListener purchasedListener;
	private AvailableListener availableListener;
	ListResult purchasedResult;
	AvailableResult availableResult;
	private BillingStep firstStep;
	BillingStep secondStep;

	PurchaseFlow(IapServiceManager manager, ResultDispatcher listener, Activity activity, String productId) {
		this.manager = manager;
		this.listener = listener;
		this.activity = activity;
		this.productId = productId;
		this.callback = this.listener;
		this.purchasedListener = new PurchaseErrorCallback(this);
		this.availableListener = new PurchaseInfoCallback(this);
		// Placeholders holding UNDEFINED until the callbacks store real results.
		this.purchasedResult = new ListResult(BillingError.UNDEFINED, null);
		this.availableResult = new AvailableResult(BillingError.UNDEFINED, null);

		// Both steps are built up front with the same product id; only firstStep runs here, and
		// secondStep is started by PurchaseErrorCallback.
		this.firstStep = this.manager.createProductStep(this.activity,
				new ResultDispatcher(this.purchasedListener), this.productId);
		this.secondStep = this.manager.createPurchaseStep(this.activity,
				new ResultDispatcher(this.availableListener), this.productId);
	}

	@Override
	public void execute() {
		firstStep.execute();
	}
}
