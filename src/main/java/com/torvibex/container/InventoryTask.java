/*
 * Runs a catalog task whose real work happens in onPreExecute, which hands an InventoryCallback to
 * the activity's billing object; that callback reports back through handleResult. The background
 * step returns a prebuilt empty result, and the result hooks ignore it.
 */
package com.torvibex.container;

import android.support.v4.app.FragmentActivity;

import com.torvibex.vending.ProductDetailsResult;
import com.evrivo.oald.billing.BillingProvider;

import java.util.ArrayList;

/**
 * Asks the billing service for the user's purchases; the result is delivered through InventoryCallback.
 */
final class InventoryTask extends CatalogTask {
	private ProductDetailsResult emptyResult;
	
	public InventoryTask(FragmentActivity activity) {
		super(activity);
		this.emptyResult = new ProductDetailsResult(null, new ArrayList<>());
	}
	
	@Override
	protected final void onPreExecute() {
		// The activity must implement BillingProvider; any other activity fails here, before
		// super.onPreExecute runs.
		if (this.activity instanceof BillingProvider) {
			((BillingProvider)this.activity).getBilling().startPurchase("", new InventoryCallback(this));
		}
		else {
			throw new RuntimeException("For in-app operation used non IBillingOwner class"); 
		}
		super.onPreExecute();
	}
	
	@Override
	protected final Object doInBackground(final Object[] args) {
		return this.emptyResult;
	}
	
	@Override
	protected final void onResult(final ProductDetailsResult result) {
	}
	
	@Override
	protected final void onPostExecute(Object e) {}
	
 }
