/*
 * Turns the billing service's answer into a ProductDetailsResult and hands it to the owning
 * InventoryTask through handleResult. An error code or an empty list yields an empty details list;
 * otherwise the returned items are matched against the catalog's products before conversion.
 */
package com.torvibex.container;

import com.torvibex.vending.ProductDetailsResult;
import com.torvibex.vending.result.AvailableResult;
import com.torvibex.vending.result.listener.AvailableListener;
import com.evrivo.oald.billing.BillingManager;
import com.evrivo.oald.billing.ProductDetailsConverter;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Receives the user's purchases from the billing service for InventoryTask
 * and keeps only those that match products of the catalog.
 */
final class InventoryCallback implements AvailableListener {
	private InventoryTask owner;
	
	InventoryCallback(InventoryTask owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onAvailableResult(AvailableResult result) {
		ProductDetailsResult outputResult;
		// Any non-null resultCode counts as failure, so a populated list is dropped whenever a
		// code is present.
		if (result.resultCode != null || result.results == null || result.results.isEmpty()) {
			outputResult = new ProductDetailsResult(null, new ArrayList<>());
		}
		else {
			Collection certainPackages = BillingManager.matchAll(result.results, (Product[]) ProductCatalog.getInstance().getProducts().toArray(new Product[0]));   
			outputResult = new ProductDetailsResult(null, ProductDetailsConverter.toDetailsList(certainPackages));
		}
		
		owner.handleResult(outputResult);
	}
	
}
