/*
 * Billing manager whose purchase step runs a verify request through GpBilling and hands the answer
 * to PurchaseVerifyCallback.
 */
package com.evrivo.oald.billing;

import android.app.Activity;

public final class ProductLookupActivity extends BillingManager {

    public ProductLookupActivity(Activity pActivity, String pBaseUrl) {
        super(pActivity, pBaseUrl);
        billing = new GpBilling(activity);
    }

    @Override
    public final void purchase(PurchaseLevel pState, ResultCallback pCallback, PendingPurchase pPending) {
        // These fields must be set before the request, because the callback compares the returned
        // SKU against state.
        callback = pCallback;
        pending = pPending;
        state = pState;
        // Verify
        billing.startPurchaseForGroup("", state.getCode().toLowerCase(), new PurchaseVerifyCallback(this));
    }

}
