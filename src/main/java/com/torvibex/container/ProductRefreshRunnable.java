package com.torvibex.container;

final class ProductRefreshRunnable implements Runnable {
    public final void run() {
        CatalogFragment.cancelPurchaseTasks();
    }
}
