/*
 * Recomputes the purchase level to save from the catalog products and their recorded purchase
 * status.
 */
package com.evrivo.oald.billing;

import android.content.ContextWrapper;

import com.torvibex.container.Product;
import com.torvibex.container.ProductCatalog;
import com.torvibex.container.PurchaseStatus;

public final class PurchaseUpdater {

    /**
     * Saves the highest level among the catalog products recorded as purchased, NONE when there is
     * none. PurchaseLevel lists the levels from the highest down.
     */
    public static void update(ContextWrapper context) {
        PurchaseLevel level = PurchaseLevel.NONE;
        for (Object o : ProductCatalog.getOrCreate(context).getProducts()) {
            Product product = (Product) o;
            PurchaseLevel productLevel = PurchaseLevel.fromPurchase(product);
            // Starting from NONE, a purchased product replaces the level only when its ordinal is
            // smaller, so the highest purchased level is kept.
            if (PurchaseStatus.isPurchased(context, product) && productLevel.ordinal() < level.ordinal()) {
                level = productLevel;
            }
        }
        // Saved even when it is NONE, so a lost purchase lowers the saved state.
        PurchaseStateStore.saveState(context, level);
    }
}
