package com.torvibex.container;

final class ProgressRefreshRunnable implements Runnable {
    public final void run() {
        CatalogFragment.cancelPurchaseTasks();
    }
}
