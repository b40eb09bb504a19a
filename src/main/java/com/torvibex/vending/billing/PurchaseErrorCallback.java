/*
 * First-stage listener for PurchaseFlow: a null resultCode means the purchased-items query
 * succeeded, so the list is kept and the availability step runs; any error ends the flow with a
 * combined error result.
 */
package com.torvibex.vending.billing;

import com.torvibex.vending.result.CombinedResult;
import com.torvibex.vending.result.ListResult;
import com.torvibex.vending.result.listener.ListListener;

final class PurchaseErrorCallback implements ListListener {
	private PurchaseFlow flow;

	PurchaseErrorCallback(PurchaseFlow flow) {
		this.flow = flow;
	}
	
	@Override
	public final void onListResult(ListResult result) {
		if (result.resultCode == null) {
			flow.purchasedResult = result;
			flow.secondStep.execute();
		} else {
			flow.callback.notifyCombined(new CombinedResult(result.resultCode,
					null, null));
		}
	}
}
