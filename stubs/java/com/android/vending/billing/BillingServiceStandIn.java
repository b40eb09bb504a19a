// Stands in for the Google Play billing service that the app binds with the action
// com.android.vending.billing.InAppBillingService.BIND. Nothing is bought through it: the purchase
// screen it hands out (BuyScreenStandIn) answers "cancelled" and getPurchases lists nothing. Only a
// test may let purchases through, with approvePurchases(true); they are then held by this service
// object and listed by getPurchases until consumed.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingServiceStandIn extends Service {
    static final int RESULT_OK = 0;
    static final int RESULT_USER_CANCELED = 1;
    static final int RESULT_ERROR = 6;
    static final int RESULT_ITEM_ALREADY_OWNED = 7;
    static final int RESULT_ITEM_NOT_OWNED = 8;

    // One price for every product: the stand-in store has no price list of its own.
    static final String PRICE = "$0.99";
    static final long PRICE_MICROS = 990000;
    static final String PRICE_CURRENCY = "USD";

    // Owned purchases by SKU, as the purchase data JSON
    private final Map<String, JSONObject> owned = new LinkedHashMap<String, JSONObject>();
    private boolean approving = false;

    /**
     * Test hook: from now on the purchase screen completes (true) or cancels (false) each purchase.
     */
    public void approvePurchases(boolean approve) {
        approving = approve;
    }

    private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {
        @Override public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            ArrayList<String> details = new ArrayList<String>();
            try {
                for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                    details.add(new JSONObject().put("productId", sku).put("type", type).put("price", PRICE)
                            .put("price_amount_micros", PRICE_MICROS).put("price_currency_code", PRICE_CURRENCY)
                            .put("title", sku).put("description", sku).toString());
                }
            } catch (JSONException e) {
                return response(RESULT_ERROR);
            }
            Bundle ret = response(RESULT_OK);
            ret.putStringArrayList("DETAILS_LIST", details);
            return ret;
        }

        @Override public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            synchronized (owned) {
                if (owned.containsKey(sku)) {
                    return response(RESULT_ITEM_ALREADY_OWNED);
                }
                Intent screen = new Intent(BillingServiceStandIn.this, BuyScreenStandIn.class).putExtra("RESPONSE_CODE", RESULT_USER_CANCELED);
                if (approving) {
                    // An approved purchase is owned from here on; the screen only reports it.
                    try {
                        JSONObject purchase = new JSONObject().put("orderId", UUID.randomUUID().toString())
                                .put("packageName", packageName).put("productId", sku)
                                .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                                .put("developerPayload", developerPayload).put("purchaseToken", UUID.randomUUID().toString());
                        owned.put(sku, purchase);
                        // Google Play records a purchase only when the user completes its purchase
                        // screen, and it adds INAPP_DATA_SIGNATURE to the result. This stub
                        // records ownership as soon as the buy intent is requested and returns no
                        // signature.
                        screen.putExtra("RESPONSE_CODE", RESULT_OK).putExtra("INAPP_PURCHASE_DATA", purchase.toString());
                    } catch (JSONException e) {
                        return response(RESULT_ERROR);
                    }
                }
                Bundle ret = response(RESULT_OK);
                ret.putParcelable("BUY_INTENT", PendingIntent.getActivity(BillingServiceStandIn.this, 0, screen,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                return ret;
            }
        }

        // Here type and continuationToken are ignored, and every owned purchase comes back at once
        // without INAPP_DATA_SIGNATURE_LIST. Google Play filters by type, pages its results with
        // INAPP_CONTINUATION_TOKEN and signs each purchase.
        @Override public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            ArrayList<String> skus = new ArrayList<String>();
            ArrayList<String> purchases = new ArrayList<String>();
            synchronized (owned) {
                for (Map.Entry<String, JSONObject> entry : owned.entrySet()) {
                    skus.add(entry.getKey());
                    purchases.add(entry.getValue().toString());
                }
            }
            Bundle ret = response(RESULT_OK);
            ret.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
            ret.putStringArrayList("INAPP_PURCHASE_DATA_LIST", purchases);
            return ret;
        }

        @Override public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            synchronized (owned) {
                for (Map.Entry<String, JSONObject> entry : owned.entrySet()) {
                    if (entry.getValue().optString("purchaseToken").equals(purchaseToken)) {
                        owned.remove(entry.getKey());
                        return RESULT_OK;
                    }
                }
            }
            return RESULT_ITEM_NOT_OWNED;
        }
    };

    private static Bundle response(int code) {
        Bundle ret = new Bundle();
        ret.putInt("RESPONSE_CODE", code);
        return ret;
    }

    @Override public IBinder onBind(Intent intent) {
        return binder;
    }
}
