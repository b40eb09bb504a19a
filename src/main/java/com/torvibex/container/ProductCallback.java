/*
 * Callback through which a caller receives a Product once it is ready.
 */
package com.torvibex.container;

public interface ProductCallback {
    void onProductReady(Product product);
}
