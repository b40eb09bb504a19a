/*
 * Billing step that checks the IAP package is installed and its signing certificate matches, then
 * opens the package's account activity for a result; either failed check goes to the dispatcher
 * instead.
 */
package com.torvibex.vending.billing;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.torvibex.vending.result.ResultDispatcher;

final class AccountStep implements BillingStep {
	private IapServiceManager manager;
	private Activity activity;
	private ResultDispatcher listener;

	AccountStep(IapServiceManager manager, Activity activity, ResultDispatcher listener) {
		this.manager = manager;
		this.activity = activity;
		this.listener = listener;
	}
	
	@Override
	public void execute() {
		// The install check runs first, so a missing package is reported as NOTFOUND rather than
		// failing the signature check.
		if (true == IapServiceManager.isIapInstalled(activity)) {
			if (true == IapServiceManager.hasValidSignature(activity)) {
				ComponentName componentName = new ComponentName("com.sec.android.iap",
					"com.sec.android.iap.activity.AccountActivity");
				Intent intent = new Intent();
				intent.setComponent(componentName);
				// Request code 4082 is the one handleActivityResult matches; an OK result there
				// binds the service to continue the flow.
				this.activity.startActivityForResult(intent, 4082);
			} else {
				this.listener.fail(BillingError.INVALID_IAP_PACKAGE);
			}
		} else {
			this.listener.fail(BillingError.NOTFOUND_IAP_PACKAGE);
		}
	}
}
