/*
 * Lists owned in-app purchases in the background and finishes the given activity with them.
 * queryPurchases collects the raw JSON purchase strings from every page, and onPostExecute turns
 * that list into the activity result.
 */
package com.torvibex.vending;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

public final class PurchasesTask extends AsyncTask {
    private IInAppBillingService billingService = null;
    private Activity activity = null;

    public PurchasesTask(IInAppBillingService billingService, Activity activity) {
        this.activity = activity;
        this.billingService = billingService;
    }

    /**
     * Returns null when any page has a non-zero code or the call fails, so a partial list is never
     * returned.
     */
    private ArrayList<String> queryPurchases() {
        ArrayList<String> ret = new ArrayList<String>();
        String continuationToken = null;

        try {
            do {
                Bundle owned = billingService.getPurchases(3, activity.getPackageName(), "inapp", continuationToken);

                switch (owned.getInt("RESPONSE_CODE")) {
                    case 0:
                        break;
                    default:
                        return null;
                }

                ArrayList<String> purchaseList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ret.addAll(purchaseList);

                // Paging continues until the store omits the continuation token.
                continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
            } while (continuationToken != null);

            return ret;
        } catch (RemoteException e) {
            return null;
        }
    }

    @Override
    protected final Object doInBackground(Object... params) {
        return queryPurchases();
    }

    @Override protected final void onPostExecute(Object result) {
        ArrayList<String> existingPurchases = (ArrayList<String>) result;

        // Failure finishes with RESULT_CANCELED and no data; success, even with an empty list,
        // finishes with RESULT_OK and carries the strings as a string-list extra.
        if (existingPurchases == null) {
            activity.setResult(Activity.RESULT_CANCELED);
            activity.finish();
        } else {
            activity.setResult(Activity.RESULT_OK, new Intent()
                    .putStringArrayListExtra(BillingHelper.RESPONSE_CODE, existingPurchases));

            activity.finish();
        }
    }
}
