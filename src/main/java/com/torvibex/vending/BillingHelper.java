/*
 * Wraps the in-app billing service for background queries of product details and owned purchases,
 * and starts PurchaseActivity for buying. The constructor posts a bind request to the main thread.
 * BillingServiceConnection then stores the service and opens serviceLatch, or BindServiceRunnable
 * opens the latch when binding fails. Each query waits on that latch, checks the service for null,
 * calls the store page by page, and unbinds in its finally block whatever the outcome. Queries
 * must run off the main thread, because the bind and its callback run there while the query
 * blocks.
 */
package com.torvibex.vending;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

public final class BillingHelper {
    /**
     * Intent extra keys shared with PurchaseActivity and the tasks; PURCHASE_INFO carries the SKU
     * list in and is copied back into results.
     */
    public static final String PURCHASE_INFO = "PURCHASE_INFO";
    public static final String BILLING_ACTION = "BILLING_ACTION";
    public static final String RESPONSE_CODE = "BILLING_RESULT";

    /**
     * Action values sent under BILLING_ACTION and switched on in PurchaseActivity.onResume;
     * REQUEST_CODE_BUY is also the request code that the buy result comes back with.
     */
    static final int REQUEST_CODE_BUY = 666;
    static final int REQUEST_CODE_CHECK_OWNERSHIP = 111;
    static final int REQUEST_CODE_FINISH_PURCHASE = 999;
    static final int REQUEST_CODE_CHECK_SUBSCRIPTION = 1682;
    static final int REQUEST_CODE_FETCH_STORE_DETAILS = 333;

    /**
     * Volatile because the connection callback writes it on the main thread and the querying
     * thread reads it; null means unbound or disconnected.
     */
    volatile IInAppBillingService service = null;
    final ContextWrapper context;
    /**
     * Opened once, on connect or on a failed bind, and never closed again, so after a disconnect
     * queries pass it and find a null service.
     */
    CountDownLatch serviceLatch = new CountDownLatch(1);
    ServiceConnection serviceConnection = new BillingServiceConnection(this);

    public BillingHelper(ContextWrapper context) {
        this.context = context;
        // Binding is posted instead of done here, so it runs on the main thread whichever thread
        // builds the helper.
        new Handler(Looper.getMainLooper()).post(new BindServiceRunnable(this));
    }

    /**
     * The result reaches the caller's onActivityResult with request code REQUEST_CODE_BUY; the
     * details list goes in under PURCHASE_INFO and PurchaseActivity copies it back.
     */
    public static void launchPurchaseFlow(Activity context, ArrayList<String> details) {
        context.startActivityForResult(new Intent(context.getApplicationContext(), PurchaseActivity.class).putStringArrayListExtra( PURCHASE_INFO, details).putExtra(BILLING_ACTION, REQUEST_CODE_BUY), REQUEST_CODE_BUY);
    }

    public static Intent createBindIntent() {
        Intent ret = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        ret.setPackage("com.android.vending");
        return ret;
    }

    public final ProductDetailsResult getSkuDetails(List<String> skus) {
        try {
            // Blocks until the latch opens; an interrupt lands in the generic catch and yields
            // UNKNOWN.
            serviceLatch.await();

            if (this.service == null) {
                return new ProductDetailsResult(ResponseCode.SERVICE_UNAVAILABLE, null);
            }

            // Splits the SKUs into pages of at most 20 per store call: 45 SKUs give ceil(2.25) = 3
            // pages of 20, 20 and 5. An empty list gives no pages and a successful empty result.
            int pageCount = (int) Math.ceil(skus.size() / 20.0);
            ArrayList<ArrayList<String>> pages = new ArrayList<ArrayList<String>>(pageCount);

            for (int i = 0; i < pageCount; i++) {
                ArrayList<String> page = new ArrayList<String>(20);

                // The bound is the number of SKUs left after earlier pages, and the break caps a
                // page at 20.
                for (int x = 0; x < skus.size() - (i * 20); x++) {
                    if (x >= 20)
                        break;

                    page.add(skus.get((i * 20) + x));
                }

                pages.add(page);
            }

            ArrayList<ProductDetails> ret = new ArrayList<ProductDetails>();

            for (int i = 0; i < pageCount; i++) {
                Bundle query = new Bundle();
                query.putStringArrayList("ITEM_ID_LIST", pages.get(i));

                Bundle skuDetails = service.getSkuDetails(3, context.getPackageName(), "inapp", query);

                // Any non-zero store code ends the whole query and drops products already
                // collected from earlier pages.
                switch (skuDetails.getInt("RESPONSE_CODE")) {
                    case 0:
                        break;
                    default:
                        return new ProductDetailsResult(ResponseCode.fromResponseCode(skuDetails.getInt("RESPONSE_CODE")), null);
                }


                Iterator<String> iterator = skuDetails.getStringArrayList("DETAILS_LIST").iterator();

                while (iterator.hasNext()) {
                    String skuInfo = iterator.next();
                    JSONObject json = new JSONObject(skuInfo);
                    String productId = json.getString("productId");
                    String type = json.getString("type");
                    String price = json.getString("price");
                    int priceAmount = json.getInt("price_amount_micros");
                    String priceCurrency = json.getString("price_currency_code");
                    String title = json.getString("title");
                    String description = json.getString("description");

                    // Only productId and price are kept; a missing key in any detail string throws
                    // JSONException, which becomes UNKNOWN.
                    ProductDetails productInfo = new ProductDetails(productId, price);
                    ret.add(productInfo);
                }
            }

            // A null response code marks success.
            return new ProductDetailsResult(null, ret);
        } catch (RemoteException e) {
            return new ProductDetailsResult(ResponseCode.REMOTE_EXCEPTION, null);
        } catch (Exception e) {
            return new ProductDetailsResult(ResponseCode.UNKNOWN, null);
        } finally {
            try {
                context.unbindService(this.serviceConnection);
            } catch (Exception e) {
                ;
            }
        }
    }

    public final PurchasesResult getPurchases() {
        try {
            serviceLatch.await();

            if (this.service == null) {
                return new PurchasesResult(ResponseCode.SERVICE_UNAVAILABLE, null);
            }

            ArrayList<PurchaseData> ret = new ArrayList<PurchaseData>();
            String continuationToken = null;

            // Follows the continuation token page by page until the store returns none.
            do {
                Bundle owned = service.getPurchases(3, context.getPackageName(), "inapp", continuationToken);

                switch (owned.getInt("RESPONSE_CODE")) {
                    case 0:
                        break;
                    default:
                        return new PurchasesResult(ResponseCode.fromResponseCode(owned.getInt("RESPONSE_CODE")), null);
                }

                Iterator<String> iterator = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST").iterator();

                while (iterator.hasNext()) {
                    String purchaseData = iterator.next();
                    JSONObject json = new JSONObject(purchaseData);

                    // Every purchase must carry all the fields PurchaseData.fromJson reads,
                    // otherwise the query ends with UNKNOWN.
                    ret.add(PurchaseData.fromJson(json));
                }

                continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
            } while (continuationToken != null);

            return new PurchasesResult(null, ret);
        } catch (RemoteException e) {
            return new PurchasesResult(ResponseCode.REMOTE_EXCEPTION, null);
        } catch (Exception e) {
            return new PurchasesResult(ResponseCode.UNKNOWN, null);
        } finally {
            try {
                context.unbindService(this.serviceConnection);
            } catch (Exception e) {
                ;
            }
        }
    }
}
