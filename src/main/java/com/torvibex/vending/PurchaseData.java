/*
 * Carries the seven fields of one purchase as strings. fromJson reads them from the store's
 * purchase JSON and throws JSONException when any key is absent; BillingHelper turns that into
 * UNKNOWN and PurchaseActivity into RESULT_ERROR. Being Serializable lets PurchaseActivity put an
 * instance in its result intent.
 */
package com.torvibex.vending;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public final class PurchaseData implements Serializable {
    public final String orderId;
    public final String packageName;
    public final String productId;
    public final String purchaseTime;
    public final String purchaseState;
    public final String developerPayload;
    public final String purchaseToken;

    public PurchaseData(String orderId, String packageName, String productId, String purchaseTime, String purchaseState, String developerPayload, String purchaseToken) {
        this.orderId = orderId;
        this.packageName = packageName;
        this.productId = productId;
        this.purchaseTime = purchaseTime;
        this.purchaseState = purchaseState;
        this.developerPayload = developerPayload;
        this.purchaseToken = purchaseToken;
    }

    public static PurchaseData fromJson(final JSONObject json) throws JSONException {
        return new PurchaseData(json.getString("orderId"), json.getString("packageName"), json.getString("productId"), json.getString("purchaseTime"), json.getString("purchaseState"), json.getString("developerPayload"), json.getString("purchaseToken"));
    }
}
