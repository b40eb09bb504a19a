/*
 * Runs the helper's bind on the main thread. When bindService returns false it opens the latch, so
 * waiting queries see a null service instead of blocking forever.
 */
package com.torvibex.vending;

import android.content.Context;

final class BindServiceRunnable implements Runnable {
    private BillingHelper helper;

    BindServiceRunnable(BillingHelper helper) {
        this.helper = helper;
    }

    @Override public final void run() {
        if (!helper.context.bindService(BillingHelper.createBindIntent(), helper.serviceConnection, Context.BIND_AUTO_CREATE)) {
            helper.serviceLatch.countDown();
        }
    }
}
