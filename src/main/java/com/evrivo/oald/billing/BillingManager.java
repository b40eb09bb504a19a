/*
 * Runs one purchase or restore at a time for a single SKU over a BillingClient. purchase and
 * restore store the callback and pending purchase in fields, then start the client with a listener
 * that answers through reportError or notifyResult. Each new call overwrites the stored ones. The
 * host activity must forward onActivityResult, onStop and onDestroy to the client.
 */
package com.evrivo.oald.billing;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.oxford.oald.common.gp.R;
import com.torvibex.container.Product;
import com.torvibex.vending.billing.BillingClient;
import com.torvibex.vending.billing.BillingError;
import com.torvibex.vending.res.model.ProductItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class BillingManager {

    protected Activity activity;
    protected String sku;
    protected BillingClient billing;
    protected ResultCallback callback = null;
    protected PendingPurchase pending = null;
    protected PurchaseLevel state;

    public BillingManager(Activity activity, String sku) {
        this.activity = activity;
        this.sku = sku;
        // The client mode is 1 when isAlternativeStore is true and 0 otherwise.
        billing = new BillingClient(this.activity, BillingUtils.isAlternativeStore(this.activity) ? 1 : 0);
    }

    /**
     * Returns store items in catalog order and skips products without a match. For example, with
     * products A and B where only B matches, the list holds B's item alone.
     */
    public static Collection matchAll(Collection cp, final Product[] products) {
        Collection skusToDownload = new ArrayList();
        for (final Product product : products) {
            ProductItem match = findMatch(cp, product);
            if (match != null) {
                skusToDownload.add(match);
            }
        }
        return skusToDownload;
    }

    public static ProductItem findMatch(Collection cp, final Product bill) {
        ProductItem match = null;
        for (Iterator iterator = cp.iterator(); iterator.hasNext(); ) {
            ProductItem sku = (ProductItem) iterator.next();
            // An item matches when its trimmed name equals the productId ignoring case, or when
            // its SKU equals the billingId exactly. Only the first matching item is returned; for
            // example, the name ' full ' matches the productId 'Full'.
            if (TextUtils.equals(sku.getName().trim().toUpperCase(), bill.productId.toUpperCase()) || TextUtils.equals(sku.getSku(), bill.billingId)) {
                match = sku;
                break;
            }
        }
        return match;
    }

    protected final void reportError(BillingError error) {
        String message = "OaldBilling : Error " + error.toString();
        // Without a pending purchase, the error is not shown at all.
        if (pending != null) {
            pending.dialog.dismiss();
            // ALREADY_PURCHASED counts as success: the pending level is saved and the restored
            // message is shown in place of an error.
            if (error == BillingError.ALREADY_PURCHASED) {
                PurchaseStateStore.saveState(pending.activity, pending.state);
                BillingUtils.showPurchaseCompleted(pending.soundType, pending.resultActivity,
                        pending.resultActivity.getString(R.string.iap_dialog_purchase_restored),
                        pending.resultActivity.getString(R.string.iap_dialog_purchase_success_msg));
            } else {
                BillingUtils.showBillingError(pending.activity, error);
            }
        }
    }

    public void purchase(PurchaseLevel forState, ResultCallback fCallback, PendingPurchase fPending) {
        callback = fCallback;
        pending = fPending;


        // BillingListener reads this through getState to choose the catalog product. restore
        // leaves it as it was.
        state = forState;

        billing.setTimeout(5);
        billing.startPurchase(sku, new BillingListener(this));
    }

    public final void restore(ResultCallback fCallback, PendingPurchase fPending) {
        this.callback = fCallback;
        this.pending = fPending;

        billing.startUpdate(sku, new ProductListCallback(this));
    }

    protected final void notifyResult(Object result) {
        if (callback != null) {
            callback.onResult(result);
        }
    }

    protected final PurchaseLevel getState() {
        return state;
    }

    public final boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return billing.onActivityResult(requestCode, resultCode, data);
    }

    public final void onDestroy() {
        billing.onDestroy();
    }

    public final void onStop() {
        billing.onStop();
    }
}
