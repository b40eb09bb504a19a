/*
 * Adapts BillingClient to a flow run through BillingHelper. startPurchaseForGroup launches the
 * purchase screen, and onActivityResult turns the returned intent into a VerifyResult; startUpdate
 * runs an InventoryTask that reports to purchaseListener. Each listener sits in a field, so
 * results go to whichever one the last call stored. The activity must forward onActivityResult for
 * a purchase to finish.
 */
package com.evrivo.oald.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.torvibex.vending.BillingHelper;
import com.torvibex.vending.ResponseCode;
import com.torvibex.vending.billing.BillingClient;
import com.torvibex.vending.billing.BillingError;
import com.torvibex.vending.res.model.PurchaseRequest;
import com.torvibex.vending.res.model.PurchaseVerifyResponse;
import com.torvibex.vending.result.VerifyResult;
import com.torvibex.vending.result.listener.AvailableListener;
import com.torvibex.vending.result.listener.CombinedListener;
import com.torvibex.vending.result.listener.ListListener;
import com.torvibex.vending.result.listener.VerifyListener;

import java.util.ArrayList;

public final class GpBilling extends BillingClient {
    /**
     * Package-private, as is mActivity, so InventoryTask can reach both.
     */
    ListListener purchaseListener;
    Activity mActivity;
    private VerifyListener restoreListener;
    private AsyncTask inventoryTask;

    public GpBilling(Activity mActivity) {
        super(mActivity, BillingUtils.isAlternativeStore(mActivity) ? 1 : 0);
        this.mActivity = mActivity;
    }

    @Override
    public final void startPurchase(String billingId, AvailableListener listener) {
        throw new RuntimeException("TEMPORARY Undefined operation for GP billing");
    }

    @Override
    public final void startProductQuery(String main, CombinedListener gpProductListCallback) {
        throw new RuntimeException("Undefined operation for GP billing");
    }

    @Override
    public final void startUpdate(String susbscriptionIAP, ListListener listener) {
        this.purchaseListener = listener;
        // A new task is created each time because an AsyncTask can run only once. The field lets
        // onStop cancel it.
        inventoryTask = new InventoryTask(this);
        inventoryTask.execute("");
    }

    @Override
    public final void startPurchaseForGroup(String main, String subscriptionIAP, VerifyListener listener) {
        this.restoreListener = listener;

        ArrayList<String> skusToPurchase = new ArrayList<String>();
        skusToPurchase.add(subscriptionIAP.toLowerCase());
        BillingHelper.launchPurchaseFlow(mActivity, skusToPurchase);
    }

    @Override
    public final void setTimeout(int i) {
        throw new RuntimeException("Undefined operation for GP billing");
    }

    @Override
    public final boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean handled = false;
        // Other request codes return false so the caller can pass the result elsewhere.
        if (requestCode == 666) {
            handled = true;

            // Backing out of the purchase screen before it answers gives no data
            if (data == null) {
                restoreListener.onVerifyResult(new VerifyResult(BillingError.PAYMENT_CANCELLED, null, null));
                return handled;
            }

            ArrayList<String> info = data.getStringArrayListExtra("PURCHASE_INFO"); // just take first

            String sku = info.get(0);
            // On success, the response and request carry only the SKU, with every other field
            // empty. A listener such as BillingListener then compares that SKU, ignoring case,
            // with the one it selected.
            if (resultCode == Activity.RESULT_OK) {
                PurchaseVerifyResponse verifyResponse = new PurchaseVerifyResponse(sku, "", "", "", "", "", "");
                PurchaseRequest purchaseRequest = new PurchaseRequest(sku, "", "", "", "", "", "", "", "", sku, "");
                restoreListener.onVerifyResult(new VerifyResult(null, verifyResponse, purchaseRequest));
            } else {
                // Any other result code is read as a serialized ResponseCode and mapped through
                // BillingUtils.toBillingError.
                ResponseCode code = (ResponseCode) data.getSerializableExtra("BILLING_RESULT");

                BillingError error = BillingUtils.toBillingError(code);
                restoreListener.onVerifyResult(new VerifyResult(error, null, null));
            }

        }

        return handled;
    }

    @Override
    public final void onDestroy() {
    }

    @Override
    public final void onStop() {
        // Cancelling makes InventoryTask answer through onCancelled with PAYMENT_CANCELLED instead
        // of a purchase list.
        if (inventoryTask != null) {
            inventoryTask.cancel(true);
        }
    }
}
