/*
 * Reads the item id, payment id and status from the verify server's JSON. Missing keys give empty
 * strings, and malformed JSON throws JSONException. getResult returns the status unchanged, so
 * callers compare it as a string.
 */
package com.torvibex.vending.res.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The verify server's answer for one purchase.
 */
public final class PurchaseVerifyResponse {
	private final String itemId;
	private final String paymentId;
	private final String status;

	public PurchaseVerifyResponse(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		this.itemId = o.optString("itemId");
		this.paymentId = o.optString("paymentId");
		this.status = o.optString("status");
	}

	/**
	 * Only the item id, payment id and status are kept; the other values are not read.
	 */
	public PurchaseVerifyResponse(String itemId, String itemName, String itemDesc, String purchaseDate,
			String paymentId, String paymentAmount, String status) {
		this.itemId = itemId;
		this.paymentId = paymentId;
		this.status = status;
	}

	public String getSku() {
		return itemId;
	}

	/**
	 * "true" when the server accepted the purchase.
	 */
	public String getResult() {
		return status;
	}

	public String describe() {
		return "itemId=" + itemId + " paymentId=" + paymentId + " status=" + status;
	}
}
