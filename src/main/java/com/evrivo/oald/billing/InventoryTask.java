/*
 * Fetches the current purchases off the main thread for GpBilling.startUpdate. It then converts
 * them with BillingUtils.toListResult and hands them to the owner's purchaseListener on the main
 * thread.
 */
package com.evrivo.oald.billing;

import android.os.AsyncTask;

import com.torvibex.vending.BillingHelper;
import com.torvibex.vending.PurchasesResult;
import com.torvibex.vending.ResponseCode;
import com.torvibex.vending.billing.BillingError;
import com.torvibex.vending.result.ListResult;

import java.util.ArrayList;

final class InventoryTask extends AsyncTask {

    private GpBilling owner;

    InventoryTask(GpBilling owner) {
        this.owner = owner;
    }

    @Override
    protected final Object doInBackground(Object[] objects) {
        return queryInventory();
    }

    @Override
    protected final void onPostExecute(Object o) {
        PurchasesResult iabResult = (PurchasesResult) o;

        super.onPostExecute(iabResult);

        owner.purchaseListener.onListResult(BillingUtils.toListResult(iabResult));
    }

    private PurchasesResult queryInventory() {
        try {
            // short delay before querying the purchases
            synchronized (this) {
                wait(789);
            }

            BillingHelper helper = new BillingHelper(owner.mActivity);
            return helper.getPurchases();
        } catch (Exception ex) {
            return new PurchasesResult(ResponseCode.UNKNOWN, new ArrayList());
        }
    }

    @Override
    protected final void onCancelled() {
        super.onCancelled();
        // A cancelled task still answers the listener, with PAYMENT_CANCELLED and an empty list,
        // so a waiting caller always gets a result.
        if (owner.purchaseListener != null)
            owner.purchaseListener.onListResult(new ListResult(BillingError.PAYMENT_CANCELLED, new ArrayList()));
    }
}
