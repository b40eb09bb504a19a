/*
 * Wraps one catalog entry read from a JSON descriptor: a product id compared without regard to
 * case, a billing id, and a block of localized strings. The ProductCatalog singleton resolves
 * those strings on request for the name and description.
 */
package com.torvibex.container;

import android.content.res.Resources;
import android.text.TextUtils;

import java.util.Locale;

import org.json.JSONObject;

public final class Product {
	public final String productId;
	private JSONObject strings;
	public String billingId;
	
	public Product(final String productId, final JSONObject descriptorInfo) {
		this.productId = productId;
		
		// billingId falls back to the product id when missing
		this.billingId = descriptorInfo.optString("billingId");
		this.billingId = TextUtils.isEmpty(this.billingId) ? productId : this.billingId;
		// opt returns null when the descriptor has no strings entry, so getName and getDescription
		// then pass null to the catalog.
		this.strings = (JSONObject)descriptorInfo.opt("strings");
		
		descriptorInfo.opt("components");
	}

	/*
	 * Looks up the drawable "product_<id>" in the given package.
	 */
	public final int getIconResourceId(final Resources applicationResources, final String packageName) {
		final int iconId = applicationResources.getIdentifier("product_" + this.productId.toLowerCase(), "drawable", packageName);
		
		return iconId;
	}
	
	public final boolean isAvailable() {
		// The comparison is case-sensitive: only the exact id DEMO is unavailable, while demo
		// still counts as available.
		return !"DEMO".equals(this.productId);
	}
	
	@Override
	public final boolean equals(final Object value) {
		final boolean isAlike = (value instanceof Product) ? this.productId.equalsIgnoreCase(((Product)value).productId) : false;
		return isAlike;
	}
	
	public final String getDescription() {
		final ProductCatalog catalog = ProductCatalog.getInstance();		
		return catalog.getLocalizedString(this.strings, "description");
	}
	
	public final String getName() {
		final ProductCatalog catalog = ProductCatalog.getInstance();
		return catalog.getLocalizedString(this.strings, "name");
	}
	
	@Override
	public final int hashCode() {
		// Lowercasing here matches the case-insensitive equals, so ids such as Pro and PRO are
		// equal and hash alike.
		return this.productId.toLowerCase(Locale.ENGLISH).hashCode();
	}
	
	@Override
	public final String toString() {
		return this.productId;
	}
}
