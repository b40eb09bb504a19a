/*
 * Turns a listing result into the owned purchase levels and reports them, or the error, to the
 * owning BillingManager. On success it walks the product catalog and keeps each product that
 * BillingManager.findMatch finds among the returned items. It converts each kept product with
 * PurchaseLevel.fromPurchase. An empty item list skips the catalog and reports an empty list.
 */
package com.evrivo.oald.billing;

import android.content.Context;

import com.torvibex.container.Product;
import com.torvibex.container.ProductCatalog;
import com.torvibex.vending.result.ListResult;
import com.torvibex.vending.result.listener.ListListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public final class ProductListCallback implements ListListener {

    private BillingManager owner;

    protected ProductListCallback(BillingManager pOwner) {
        owner = pOwner;
    }

    @Override
    public final void onListResult(ListResult pResult) {
        if (pResult.resultCode != null) {
            owner.reportError(pResult.resultCode);
        } else {
            if (pResult.items.isEmpty()) {
                // No purchases
                owner.notifyResult(Collections.<PurchaseLevel>emptyList());
            } else {
                // Collect owned purchases
                List<PurchaseLevel> purchases = new LinkedList<PurchaseLevel>();
                // Context stays null when the owner has no activity, so the catalog is then taken
                // from its existing instance instead of being created.
                Context context = null;
                if (owner.activity != null) {
                    context = owner.activity.getApplicationContext();
                }
                ProductCatalog catalog = context != null ? ProductCatalog.getOrCreate(context) : ProductCatalog.getInstance();
                // The result follows catalog order, not the order of the returned items.
                for (Product product : (List<Product>) catalog.getProducts()) {
                    if (BillingManager.findMatch(pResult.items, product) != null) {
                        PurchaseLevel level = PurchaseLevel.fromPurchase(product);
                        purchases.add(level);
                    }
                }
                owner.notifyResult(purchases);
            }
        }
    }
}
