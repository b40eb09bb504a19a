/*
 * Click listener that passes a buy tap to ProductFragment.buyProduct; it keeps the fragment, not
 * the product.
 */
package com.torvibex.container;

import android.view.View;

final class BuyProductListener implements View.OnClickListener {
	private ProductFragment fragment;
	
	BuyProductListener(final ProductFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public final void onClick(View v) {
		// Buys the fragment's product as it is at tap time, not at construction.
		ProductFragment.buyProduct(this.fragment, this.fragment.product);
	}

}
