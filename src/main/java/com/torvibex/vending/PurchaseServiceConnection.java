/*
 * Binds the activity to the billing service: on connect it stores the service interface and
 * releases connectedLatch, which the loader jobs wait on; on disconnect it clears the reference.
 */
package com.torvibex.vending;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PurchaseServiceConnection implements ServiceConnection {
    private PurchaseActivity activity;

	PurchaseServiceConnection(PurchaseActivity activity) {
		this.activity = activity;
	}

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
		activity.billingService = com.android.vending.billing.IInAppBillingService.Stub.asInterface(service);
		// Counting down after the assignment means waiters wake to a set billingService.
		activity.connectedLatch.countDown();
	}

    @Override
    public final void onServiceDisconnected(ComponentName name) {
		activity.billingService = null;
	}
}
