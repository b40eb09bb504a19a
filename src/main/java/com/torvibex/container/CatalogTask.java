/*
 * Base for background tasks that fetch catalog prices. A subclass supplies doInBackground, and the
 * ProductDetailsResult flows through onPostExecute and the overridable onResult into handleResult.
 * The running task is registered as CatalogFragment.priceTask and unregisters itself once its
 * result is handled or it is cancelled. Successful prices are saved, and the catalog list and any
 * visible product pane are redrawn.
 */
package com.torvibex.container;

import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;

import com.oxford.oald.common.gp.R;
import com.torvibex.vending.ProductDetailsResult;

public abstract class CatalogTask extends AsyncTask {
    protected FragmentActivity activity;

    public CatalogTask(FragmentActivity fragmentActivity) {
        this.activity = fragmentActivity;
    }

    /**
     * Clears the static slot only while it still refers to this task, so a replaced task cannot
     * clear its successor.
     */
    private void clearActiveTask() {
        if (CatalogFragment.priceTask == this) {
            CatalogFragment.priceTask = null;
        }

    }

    /**
     * Hook for subclasses; by default it passes straight to handleResult.
     */
    protected void onResult(ProductDetailsResult productDetailsResult) {
        this.handleResult(productDetailsResult);
    }

    protected final void handleResult(ProductDetailsResult resultObject) {
        if (!this.isCancelled()) {
            // If the activity is finishing or has no catalog fragment, the result is dropped and
            // the task is unregistered. If the fragment exists but is not resumed, the result is
            // dropped and the task stays registered.
            if (!this.activity.isFinishing() && this.activity.getSupportFragmentManager().findFragmentById(R.id.catalog_fragment) != null) {
                if (this.activity.getSupportFragmentManager().findFragmentById(R.id.catalog_fragment).isResumed()) {
                    this.clearActiveTask();
                    // An error code or an empty product list leaves saved prices and views
                    // untouched.
                    if (resultObject.responseCode == null && !resultObject.products.isEmpty()) {
                        PurchaseStatus.savePriceList(this.activity, resultObject.products);
                        ((CatalogFragment) this.activity.getSupportFragmentManager().findFragmentById(R.id.catalog_fragment)).refreshList();
                        ProductFragment productFragment = (ProductFragment) this.activity.getSupportFragmentManager().findFragmentById(R.id.product_fragment);
                        if (productFragment != null && productFragment.isVisible()) {
                            productFragment.refreshView();
                        }
                    }
                }
            } else {
                this.clearActiveTask();
            }
        }
    }

    protected void onCancelled() {
        this.clearActiveTask();
    }

    protected void onPostExecute(Object resultObject) {
        this.onResult((ProductDetailsResult) resultObject);
    }
}
