/*
 * First step of the purchase path: if the IAP package is installed and its signature matches,
 * binds the service through the manager; otherwise reports NOTFOUND_IAP_PACKAGE or
 * INVALID_IAP_PACKAGE. Unlike AccountStep it opens no account screen.
 */
package com.torvibex.vending.billing;

import android.app.Activity;

import com.torvibex.vending.result.ResultDispatcher;

final class InstallCheckStep implements BillingStep {
	private Activity activity;
	private IapServiceManager manager;
	private ResultDispatcher listener;
	
	InstallCheckStep(IapServiceManager manager,
			Activity activity, ResultDispatcher listener) {
		this.manager = manager;
		this.activity = activity;
		this.listener = listener;
	}

	@Override
	public void execute() {
		if (true == IapServiceManager.isIapInstalled(this.activity)) {
			if (true == IapServiceManager.hasValidSignature(activity)) {
				this.manager.bindAndRun(this.listener);
			} else {
				this.listener.fail(BillingError.INVALID_IAP_PACKAGE);
			}
		} else {
			this.listener.fail(BillingError.NOTFOUND_IAP_PACKAGE);
		}
	}
}
