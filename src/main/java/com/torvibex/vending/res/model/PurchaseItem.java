/*
 * Adds a purchase id and date to ProductItem. The JSON constructor hands the same object to the
 * parent's parse, so one JSON string fills all five fields, and missing keys become empty strings.
 */
package com.torvibex.vending.res.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchased item of the store's purchase list (RESULT_LIST), given as JSON.
 */
public final class PurchaseItem extends ProductItem {
	private final String purchaseId;
	private final String purchaseDate;

	public PurchaseItem(String json) throws JSONException {
		this(new JSONObject(json));
	}

	private PurchaseItem(JSONObject json) {
		super(json);
		this.purchaseId = json.optString("mPurchaseId");
		this.purchaseDate = json.optString("mPurchaseDate");
	}

	/**
	 * A purchase known from another store, whose product id serves as both sku and name.
	 */
	public PurchaseItem(String productId, String purchaseId, String purchaseDate) {
		// With an empty price, describe shows "price=" with nothing after it.
		super(productId, productId, "");
		this.purchaseId = purchaseId;
		this.purchaseDate = purchaseDate;
	}

	public final String getPurchaseId() {
		return purchaseId;
	}

	public final String getPurchaseDate() {
		return purchaseDate;
	}

	@Override
	public String describe() {
		return super.describe() + " purchaseId=" + purchaseId + " purchaseDate=" + purchaseDate;
	}
}
