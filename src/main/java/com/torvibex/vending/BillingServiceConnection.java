/*
 * Receives the billing service binding for a BillingHelper. On connect it stores the service
 * interface and opens the helper's latch so waiting queries proceed. On disconnect it clears the
 * service, and later queries then report SERVICE_UNAVAILABLE.
 */
package com.torvibex.vending;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

final class BillingServiceConnection implements ServiceConnection {
    private BillingHelper helper;

    BillingServiceConnection(BillingHelper helper) {
        this.helper = helper;
    }

    @Override public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        helper.service = IInAppBillingService.Stub.asInterface(iBinder);
        helper.serviceLatch.countDown();
    }

    @Override public final void onServiceDisconnected(ComponentName componentName) {
        helper.service = null;
    }
}
