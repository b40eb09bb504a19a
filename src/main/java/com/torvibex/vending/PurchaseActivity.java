/*
 * Runs one billing action, chosen by the BILLING_ACTION extra, while bound to the billing service,
 * then finishes with a result for its caller. onCreate binds, and onResume starts the worker for
 * the action on a new thread. For a purchase, requestBuyIntent launches the store's buy screen,
 * and its outcome arrives in onActivityResult. Failures go through finishWithResult as
 * RESULT_CANCELED with a ResponseCode, the caller's PURCHASE_INFO list is copied back in both
 * outcomes, and onDestroy releases the binding.
 */
package com.torvibex.vending;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseActivity extends Activity {
    IInAppBillingService billingService = null;
    final CountDownLatch connectedLatch = new CountDownLatch(1);
    /**
     * Set while a purchase is under way so that resuming after the store's buy screen does not
     * start the purchase again; the failure paths clear it.
     */
    boolean purchaseInFlight = false;
    /**
     * Random value sent with the buy request and later compared with the purchase's
     * developerPayload, to match the result to this request.
     */
    String developerPayload = null;

    private ServiceConnection serviceConnection = new PurchaseServiceConnection(this);

    // Requests a buy intent for the first SKU with a fresh developer payload and launches it
    static void requestBuyIntent(PurchaseActivity activity, ArrayList<String> skus) {
        String sku = skus.get(0);
        try {
            Bundle buyIntentBundle = activity.billingService.getBuyIntent(3, activity.getPackageName(), sku, "inapp",
                    activity.developerPayload = UUID.randomUUID().toString());
            if (buyIntentBundle.getInt("RESPONSE_CODE") != 0) {
                activity.purchaseInFlight = false;
                activity.finishWithResult(ResponseCode.fromResponseCode(buyIntentBundle.getInt("RESPONSE_CODE", ResponseCode.SERVICE_UNAVAILABLE.ordinal())));
            } else {
                // The store's PendingIntent is launched with REQUEST_CODE_BUY so that its result
                // reaches onActivityResult.
                activity.startIntentSenderForResult(((PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT"))
                        .getIntentSender(), BillingHelper.REQUEST_CODE_BUY, new Intent(), 0, 0, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            activity.purchaseInFlight = false;
            activity.finishWithResult(ResponseCode.REMOTE_EXCEPTION);
        }
    }

    final void finishWithResult(ResponseCode code) {
        // The ResponseCode travels as a Serializable extra, and every failure uses
        // RESULT_CANCELED.
        setResult(RESULT_CANCELED, new Intent().putExtra(
                BillingHelper.RESPONSE_CODE, code).putStringArrayListExtra(BillingHelper.PURCHASE_INFO,
                        this.getIntent().getStringArrayListExtra(BillingHelper.PURCHASE_INFO)));
        finish();
    }

    static void consumePurchase(PurchaseActivity activity, ArrayList<String> purchaseTokens) {
        try {
            // Only the first token in the list is consumed, and a failed call is only logged.
            activity.billingService.consumePurchase(3, activity.getPackageName(), purchaseTokens.get(0));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override protected void onActivityResult(int code, int result, Intent data) {
        if (code == BillingHelper.REQUEST_CODE_BUY) {
            // With no result data there is no store code to map, so UNKNOWN is reported.
            if (data == null) {
                finishWithResult(ResponseCode.UNKNOWN);
            } else if (result == RESULT_OK) {
                if (data.getIntExtra("RESPONSE_CODE", -1) == 0) {
                    String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                    if (TextUtils.isEmpty(purchaseData)) {
                        finishWithResult(ResponseCode.UNKNOWN);
                    } else {
                        Intent resultIntent = new Intent().putExtra("signature", data.getStringExtra("INAPP_DATA_SIGNATURE"));
                        try {
                            JSONObject purchase = new JSONObject(purchaseData);
                            // A purchase whose payload differs from the one sent belongs to
                            // another request and is rejected with DEVELOPER_ERROR.
                            if (developerPayload.equals(purchase.getString("developerPayload"))) {
                                // PurchaseData is Serializable, which lets the parsed purchase
                                // travel as an intent extra next to the signature.
                                resultIntent.putExtra("INAPP_PURCHASE_DATA", PurchaseData.fromJson(purchase));
                            } else {
                                purchaseInFlight = false;
                                finishWithResult(ResponseCode.DEVELOPER_ERROR);
                                return;
                            }
                        } catch (JSONException e) {
                            finishWithResult(ResponseCode.RESULT_ERROR);
                            return;
                        }
                        setResult(RESULT_OK, resultIntent.putStringArrayListExtra(BillingHelper.PURCHASE_INFO, this.getIntent().getStringArrayListExtra(BillingHelper.PURCHASE_INFO)));
                        finish();
                    }
                } else {
                    // Store codes map through ResponseCode.fromResponseCode; a missing code falls
                    // back to UNKNOWN's ordinal 9, which maps back to UNKNOWN.
                    finishWithResult(ResponseCode.fromResponseCode(data.getIntExtra("RESPONSE_CODE", ResponseCode.UNKNOWN.ordinal())));
                }
            } else {
                finishWithResult(ResponseCode.fromResponseCode(data.getIntExtra("RESPONSE_CODE", ResponseCode.UNKNOWN.ordinal())));
            }
        }
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!bindService(BillingHelper.createBindIntent(), this.serviceConnection, Context.BIND_AUTO_CREATE)) {
            finishWithResult(ResponseCode.SERVICE_UNAVAILABLE);
        }
    }

    @Override public void onDestroy() {
        super.onDestroy();

        if (serviceConnection != null) {
            unbindService(serviceConnection);
        }
    }


    @Override
    protected void onResume() {
    	super.onResume();

        // Returning here keeps a purchase from being restarted each time the activity resumes
        // during the buy flow.
        synchronized(this) {
            if (purchaseInFlight)
                return;
        }

        switch (getIntent().getIntExtra(BillingHelper.BILLING_ACTION, -1)) {
            case BillingHelper.REQUEST_CODE_CHECK_SUBSCRIPTION:
                new Thread(new ProductQueryLoader(this)).start();
                break;
            // The braces give this case's skus its own scope; without them it would clash with the
            // skus declared in the FETCH_STORE_DETAILS case.
            case BillingHelper.REQUEST_CODE_CHECK_OWNERSHIP:
            {
                ArrayList<String> skus = getIntent().getStringArrayListExtra(BillingHelper.PURCHASE_INFO);
                new Thread(new ItemDetailsLoader(this, skus)).start();
                break;
            }
            case BillingHelper.REQUEST_CODE_BUY:
                purchaseInFlight = true;
                new Thread(new PurchaseInfoLoader(this)).start();
                break;
            case BillingHelper.REQUEST_CODE_FINISH_PURCHASE:
                new Thread(new PurchaseResultFinisher(this)).start();
                break;
            case BillingHelper.REQUEST_CODE_FETCH_STORE_DETAILS:
                ArrayList<String> skus = getIntent().getStringArrayListExtra(BillingHelper.PURCHASE_INFO);
                new Thread(new ItemListLoader(this, skus)).start();
                break;
            // A missing or unknown action, read as -1, finishes with DEVELOPER_ERROR.
            default:
                finishWithResult(ResponseCode.DEVELOPER_ERROR);
        }
    }
}
