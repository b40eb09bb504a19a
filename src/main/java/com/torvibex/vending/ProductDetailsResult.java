/*
 * Pairs a response code with products: a null code with a list means success, and a code with a
 * null list means failure.
 */
package com.torvibex.vending;

import java.util.ArrayList;

public final class ProductDetailsResult {
    public final ResponseCode responseCode;
    public final ArrayList<ProductDetails> products;

    public ProductDetailsResult(ResponseCode responseCode, ArrayList<ProductDetails> products) {
        this.responseCode = responseCode;
        this.products = products;
    }
}
