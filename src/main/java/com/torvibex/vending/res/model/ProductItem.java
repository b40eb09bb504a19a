/*
 * Parses one store item from JSON into an immutable sku, name and display price. optString turns a
 * missing key into an empty string, so only malformed JSON throws, and only from the String
 * constructor.
 */
package com.torvibex.vending.res.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of the store's item list (RESULT_LIST), given as JSON.
 */
public class ProductItem {
	private final String sku;
	private final String name;
	private final String price;

	public ProductItem(String json) throws JSONException {
		this(new JSONObject(json));
	}

	ProductItem(JSONObject json) {
		this(json.optString("mItemId"), json.optString("mItemName"), json.optString("mItemPriceString"));
	}

	ProductItem(String sku, String name, String price) {
		this.sku = sku;
		this.name = name;
		this.price = price;
	}

	public final String getSku() {
		return sku;
	}

	public final String getName() {
		return name;
	}

	/**
	 * The price as the store formats it for display.
	 */
	public final String getPrice() {
		return price;
	}

	public String describe() {
		return "itemId=" + sku + " name=" + name + " price=" + price;
	}
}
