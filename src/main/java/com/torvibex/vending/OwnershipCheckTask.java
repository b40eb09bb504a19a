/*
 * Checks in the background whether a SKU is owned by paging through the owned-item list, then
 * finishes the given activity with the answer. doInBackground hands its arguments to isItemOwned,
 * and onPostExecute turns the three-way result into the activity result.
 */
package com.torvibex.vending;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

public final class OwnershipCheckTask extends AsyncTask {
    private IInAppBillingService billingService = null;
    private Activity activity = null;

    public OwnershipCheckTask(IInAppBillingService billingService, Activity activity) {
        this.activity = activity;
        this.billingService = billingService;
    }

    /**
     * Returns true when the SKU is found, false when no page contains it, and null when the store
     * gives a non-zero code or the call fails. Only the first SKU of the first list is checked, so
     * both the arguments and that list must be non-empty.
     */
    private Boolean isItemOwned(ArrayList<String>... skus) {
        String sku = skus[0].get(0);
        String continuationToken = null;

        try {
            do {
                Bundle ownedItems = billingService.getPurchases(3, activity.getPackageName(), "inapp", continuationToken);

                switch (ownedItems.getInt("RESPONSE_CODE")) {
                    case 0:
                        break;
                    default:
                        return null;
                }

                ArrayList<String> itemList = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");

                for (String ownedProduct : itemList) {
                    if (ownedProduct.equals(sku)) {
                        return true;
                    }
                }

                continuationToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
            } while (continuationToken != null);

            return false;
        } catch (RemoteException e) {
            return null;
        }
    }

    @Override
    protected final Object doInBackground(Object... params) {
        return isItemOwned((ArrayList<String>[]) params);
    }

    @Override protected final void onPostExecute(Object result) {
        // Null means the check failed and is reported as RESULT_CANCELED with no data; otherwise
        // RESULT_OK carries 1 for owned or 0 for not owned under RESPONSE_CODE.
        Boolean existingPurchases = (Boolean) result;

        if (existingPurchases == null) {
            activity.setResult(Activity.RESULT_CANCELED);
            activity.finish();
        } else {
            activity.setResult(Activity.RESULT_OK, new Intent()
                    .putExtra(BillingHelper.RESPONSE_CODE, existingPurchases ? 1 : 0));

            activity.finish();
        }
    }
}
