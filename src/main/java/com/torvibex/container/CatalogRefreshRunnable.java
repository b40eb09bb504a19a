package com.torvibex.container;

final class CatalogRefreshRunnable implements Runnable {
    public final void run() {
        CatalogFragment.cancelPurchaseTasks();
    }
}
