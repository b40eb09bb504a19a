/*
 * Receives the result of the service binding step and either starts the init step held by the
 * manager's callback handler or reports BIND_FAIL to the dispatcher.
 */
package com.torvibex.vending.billing;

import android.util.Log;

import com.torvibex.vending.result.ResultDispatcher;

public final class BindResultHandler
{
	private IapServiceManager manager = null;
	private ResultDispatcher listener = null;
	
	BindResultHandler(IapServiceManager manager, ResultDispatcher listener)
	{
		this.manager = manager;
		this.listener = listener;
	}
	
	public final void onBindComplete(int resultCode)
	{
		// Zero is the only code treated as success; any other value ends the flow with a single
		// failure callback.
		if (resultCode == 0) {
			InitHandler handler = manager.callbackHandler;
			Log.i("shdd", ">> Billing: Binding step complete");
			handler.billingClient.initStep.execute();
		}
		else {
			listener.fail(BillingError.BIND_FAIL);
		}
	}
}
