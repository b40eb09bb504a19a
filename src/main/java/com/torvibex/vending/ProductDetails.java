/*
 * Holds a product's identifier and display price as BillingHelper parses them from a store detail
 * entry.
 */
package com.torvibex.vending;

public final class ProductDetails {
    public final String productId;
    public final String price;

    public ProductDetails(String productId, String price) {
        this.productId = productId;
        this.price = price;
    }
}
