/*
 * Runnable that calls CatalogFragment's static cancelPurchaseTasks each time it runs.
 */
package com.torvibex.container;

final class CancelPurchaseTasksRunnable implements Runnable {
    public final void run() {
        CatalogFragment.cancelPurchaseTasks();
    }
}
