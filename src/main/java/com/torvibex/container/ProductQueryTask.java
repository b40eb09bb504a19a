/*
 * Fetches billing details for the catalog on the background thread. It gathers the lowercased ids
 * of every available product, pauses briefly, then queries a new BillingHelper synchronously and
 * returns its result from doInBackground.
 */
package com.torvibex.container;

import android.support.v4.app.FragmentActivity;

import com.torvibex.vending.BillingHelper;
import com.torvibex.vending.ProductDetailsResult;

import java.util.ArrayList;
import java.util.List;

final class ProductQueryTask extends CatalogTask {
	public ProductQueryTask(FragmentActivity activity) {
		super(activity);
	}
	
	private ProductDetailsResult queryProducts() {
		final ProductCatalog catalog = ProductCatalog.getOrCreate(activity);
		
		final List<String> prodIds = new ArrayList<String>();
		for (Product product : (List<Product>) catalog.getProducts()) {
			if (!product.isAvailable()) {
				continue;
			}
			prodIds.add(product.productId.toLowerCase());
		}
		
		// Short pause of 345 ms before querying the billing service
		synchronized (this) {			
			try {
				this.wait(345);
			}
			catch (Exception ex) {}
		}
		
		final BillingHelper billing = new BillingHelper(activity);
		final ProductDetailsResult result = billing.getSkuDetails(prodIds);
		
		return result;
	}

	@Override
	protected final Object doInBackground(final Object[] params) {
		return this.queryProducts();
	}


}
