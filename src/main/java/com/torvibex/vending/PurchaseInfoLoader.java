/*
 * After the connection latch opens, requests a buy intent from the launching intent's
 * PURCHASE_INFO list; an interrupt is ignored and the request still goes ahead.
 */
package com.torvibex.vending;

final class PurchaseInfoLoader implements Runnable {
    private PurchaseActivity activity;

    PurchaseInfoLoader(PurchaseActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        try {
            activity.connectedLatch.await();
        } catch (InterruptedException e) {
        }
        PurchaseActivity.requestBuyIntent(activity, activity.getIntent().getStringArrayListExtra("PURCHASE_INFO"));
    }
}
