/*
 * Holds the three values needed to verify a payment. The JSON constructor catches the parse error
 * and prints it, so construction never fails; after that error the fields stay null, and describe
 * prints null for them. A missing key gives an empty string.
 */
package com.torvibex.vending.res.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A finished payment (RESULT_OBJECT of the payment activity), still to be verified at its verify
 * url.
 */
public final class PurchaseRequest {
	private String itemId;
	private String purchaseId;
	private String verifyUrl;

	/**
	 * Malformed JSON leaves the fields empty, and VerifyPurchaseTask then refuses the request.
	 */
	public PurchaseRequest(String json) {
		try {
			JSONObject o = new JSONObject(json);
			this.itemId = o.optString("mItemId");
			this.purchaseId = o.optString("mPurchaseId");
			this.verifyUrl = o.optString("mVerifyUrl");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only the item id, purchase id and verify url are kept; the other values are not read.
	 */
	public PurchaseRequest(String itemId, String itemName, String itemPrice, String currencyUnit,
			String itemDesc, String imageUrl, String downloadUrl, String paymentId, String purchaseDate,
			String purchaseId, String verifyUrl) {
		this.itemId = itemId;
		this.purchaseId = purchaseId;
		this.verifyUrl = verifyUrl;
	}

	public String getSku() {
		return itemId;
	}

	public String getPurchaseId() {
		return purchaseId;
	}

	public String getVerifyUrl() {
		return verifyUrl;
	}

	public String describe() {
		return "itemId=" + itemId + " purchaseId=" + purchaseId + " verifyUrl=" + verifyUrl;
	}
}
