/*
 * Builds one price entry per catalog product that some store item matches, in the order the
 * catalog lists its products.
 */
package com.evrivo.oald.billing;

import com.torvibex.container.Product;
import com.torvibex.container.ProductCatalog;
import com.torvibex.vending.ProductDetails;
import com.torvibex.vending.res.model.ProductItem;

import java.util.ArrayList;
import java.util.Collection;

public final class ProductDetailsConverter {

    /**
     * One entry, with the store's price, for each catalog product that one of the items matches.
     */
    public static ArrayList<ProductDetails> toDetailsList(Collection items) {
        ArrayList<ProductDetails> details = new ArrayList<ProductDetails>();
        for (Object product : ProductCatalog.getInstance().getProducts()) {
            // Products without a match are left out, so the list can be shorter than the catalog.
            ProductItem item = BillingManager.findMatch(items, (Product) product);
            if (item != null) {
                details.add(new ProductDetails(((Product) product).productId, item.getPrice()));
            }
        }
        return details;
    }
}
