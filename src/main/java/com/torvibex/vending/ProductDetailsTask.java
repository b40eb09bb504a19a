/*
 * Fetches raw product detail strings for a SKU list in the background and finishes the given
 * activity with them. doInBackground passes the first argument list to fetchProductDetails, which
 * queries the store in pages of 20. onPostExecute then turns the collected strings into the
 * activity result.
 */
package com.torvibex.vending;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

public final class ProductDetailsTask extends AsyncTask {
    private IInAppBillingService billingService = null;
    private Activity activity = null;

    public ProductDetailsTask(IInAppBillingService billingService, Activity activity) {
        this.activity = activity;
        this.billingService = billingService;
    }

    @SuppressWarnings("unchecked")
    private ArrayList<String> fetchProductDetails(ArrayList<String>... skus) {
        try {
            ArrayList<String> skuIds = skus[0];
            // 45 SKUs give ceil(2.25) = 3 pages holding 20, 20 and 5 SKUs; the inner loop stops at
            // the SKUs remaining or at 20, whichever comes first.
            int pageCount = (int) Math.ceil(skuIds.size() / 20.0);
            ArrayList<ArrayList<String>> pages = new ArrayList<ArrayList<String>>(pageCount);

            for (int i = 0; i < pageCount; i++) {
                ArrayList<String> page = new ArrayList<String>(20);

                for (int x = 0; x < skuIds.size() - (i * 20); x++) {
                    if (x >= 20)
                        break;

                    page.add(skuIds.get((i * 20) + x));
                }

                pages.add(page);
            }

            ArrayList<String> ret = new ArrayList<String>();

            for (int i = 0; i < pageCount; i++) {
                Bundle query = new Bundle();
                query.putStringArrayList("ITEM_ID_LIST", pages.get(i));

                Bundle skuDetails = billingService.getSkuDetails(3, activity.getPackageName(), "inapp", query);

                // A non-zero code on any page makes the whole fetch return null and drops the
                // pages already read.
                switch (skuDetails.getInt("RESPONSE_CODE")) {
                    case 0:
                        break;
                    default:
                        return null;
                }

                ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");

                // Detail strings are kept as the store's JSON text and are not parsed.
                for (String skuInfo : responseList) {
                    ret.add(skuInfo);
                }
            }

            return ret;
        } catch (RemoteException e) {
            return null;
        }
    }

    @Override
    protected final Object doInBackground(Object... params) {
        return fetchProductDetails((ArrayList<String>[]) params);
    }

    @Override protected final void onPostExecute(Object result) {
        ArrayList<String> details = (ArrayList<String>) result;

        // Failure and an empty list, including an empty SKU list that makes no store calls, both
        // finish with RESULT_CANCELED and no data.
        if (details == null || details.size() <= 0) {
            activity.setResult(Activity.RESULT_CANCELED);
            activity.finish();
        } else {
            activity.setResult(Activity.RESULT_OK, new Intent().putStringArrayListExtra(BillingHelper.PURCHASE_INFO, details));
            activity.finish();
        }
    }
}
