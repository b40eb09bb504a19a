/*
 * Second-stage listener for PurchaseFlow: on success it joins the stored purchased items with
 * these availability results into one CombinedResult; on error it sends only the error code.
 */
package com.torvibex.vending.billing;

import com.torvibex.vending.result.AvailableResult;
import com.torvibex.vending.result.CombinedResult;
import com.torvibex.vending.result.listener.AvailableListener;

final class PurchaseInfoCallback implements AvailableListener {
	private PurchaseFlow flow;
	
	PurchaseInfoCallback(PurchaseFlow flow) {
		this.flow = flow;
	}
	
	@Override
	public final void onAvailableResult(AvailableResult results) {
		
		if (results.resultCode == null) {
			flow.availableResult = results;
			flow.callback.notifyCombined(new CombinedResult(null,
					flow.purchasedResult.items, flow.availableResult.results));
		} else {
			flow.callback.notifyCombined(new CombinedResult(results.resultCode, null, null));
		}
	}
}
