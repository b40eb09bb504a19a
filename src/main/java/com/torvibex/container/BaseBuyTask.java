/*
 * Shared base for the restore and purchase-update tasks. A subclass fetches a purchase list, and
 * handleResult turns it into saved purchase status, error dialogs, a restored-products dialog and
 * a success or error callback on the ContextHolder. Results reach handleResult through
 * onPostExecute or, when ignoreResult is set, directly from a listener. The task is tracked as
 * CatalogFragment.restoreTask and unregisters itself when it finishes or is cancelled.
 * suppressDialog must be called before the task runs, because dialogSuppressed decides both
 * whether a progress dialog is created and whether any later dialog appears.
 */
package com.torvibex.container;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.AsyncTask;

import com.oxford.oald.common.gp.R;
import com.torvibex.vending.PurchaseData;
import com.torvibex.vending.PurchasesResult;
import com.torvibex.vending.result.ListResult;
import com.evrivo.core.StoreType;
import com.evrivo.oald.billing.BillingUtils;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class BaseBuyTask extends AsyncTask {
    protected ContextHolder host;
    /**
     * Subclasses create it in onPreExecute only when dialogs are not suppressed, so it stays null
     * while dialogSuppressed is true; code that touches it checks the flag first.
     */
    protected ProgressDialogFragment progressDialog;
    protected boolean dialogSuppressed = false;
    /**
     * When true, onPostExecute drops the background value and the subclass must deliver a result
     * to handleResult itself.
     */
    protected boolean ignoreResult = false;

    public BaseBuyTask(ContextHolder h) {
        this.host = h;
    }

    /**
     * Unregisters only if CatalogFragment still holds this task, so a stale task that finishes
     * late cannot clear a newer one.
     */
    final void clearActiveTask() {
        if (CatalogFragment.restoreTask == this) {
            CatalogFragment.clearRestoreTask();
        }

    }

    /**
     * Shows nothing while dialogs are suppressed, so silent runs report only through the host's
     * notify callbacks.
     */
    private void showError(int resourceId) {
        if (!this.dialogSuppressed) {
            MessageDialogFragment.showErrorDialog(this.host.getSupportFragmentManager(), this.host.getString(resourceId));
        }

    }

    public final void suppressDialog() {
        this.dialogSuppressed = true;
    }

    public abstract void cancelRequest();

    protected final void handleResult(Object resultObject) {
        boolean productFound = false;
        // The result is dropped, and the task stays registered, when the task was cancelled or
        // when an activity host's catalog fragment is not resumed.
        if (!this.isCancelled() && (!this.host.isActivityBased() || this.host.getSupportFragmentManager().findFragmentById(R.id.catalog_fragment).isResumed())) {
            this.clearActiveTask();
            if (!this.isCancelled()) {
                // Continues only if the progress dialog is still showing or was never given a
                // Dialog; if the user already closed it, the result is ignored.
                if (this.dialogSuppressed || this.progressDialog.getDialog() == null || this.progressDialog.getDialog().isShowing()) {
                    if (!this.dialogSuppressed) {
                        this.progressDialog.dismiss();
                    }

                    PurchasesResult purchasesResult = null;
                    int resId;
                    ListResult purchasedProductIds;
                    if (resultObject instanceof ListResult) {
                        purchasedProductIds = (ListResult) resultObject;
                        // A null resultCode means the list query succeeded; any other code is
                        // mapped to an error message and leaves purchasesResult null.
                        if (purchasedProductIds.resultCode == null) {
                            purchasesResult = new PurchasesResult(null, BillingUtils.toPurchases(purchasedProductIds.items));
                        } else {
                            resId = BillingUtils.getErrorResId(purchasedProductIds.resultCode);
                            this.showError(resId);
                        }
                    } else if (resultObject instanceof PurchasesResult) {
                        purchasesResult = (PurchasesResult) resultObject;
                        // A non-null responseCode is a failure; RestoreTask produces
                        // ResponseCode.UNKNOWN with an empty list when its store query throws.
                        if (purchasesResult.responseCode != null) {
                            // Only when the default store type is GOOGLE_NODRM does the message
                            // tell a device with no Google account apart from other in-app errors.
                            if (StoreType.DEFAULT == StoreType.GOOGLE_NODRM && this.host != null) {
                                AccountManager accountManager = this.host.getAccountManager(Context.ACCOUNT_SERVICE);
                                if (accountManager != null) {
                                    Account[] accounts = accountManager.getAccountsByType("com.google");
                                    boolean hasAccount = accounts != null;
                                    if (hasAccount) {
                                        hasAccount = accounts.length > 0;
                                    }

                                    if (!hasAccount) {
                                        resId = R.string.restore_purchasing_no_account;
                                    } else {
                                        resId = R.string.restore_purchasing_in_app_error;
                                    }
                                } else {
                                    resId = R.string.restore_purchasing_in_app_error;
                                }
                            } else {
                                resId = R.string.restore_purchasing_in_app_error;
                            }

                            this.showError(resId);
                            purchasesResult = null;
                        }
                    } else {
                        // Any other result type is treated as an in-app error.
                        resId = R.string.restore_purchasing_in_app_error;
                        this.showError(resId);
                    }

                    // Every failure path above leaves purchasesResult null, so once handling gets
                    // this far the host receives exactly one of notifyError or notifySuccess.
                    if (purchasesResult == null) {
                        this.host.notifyError();
                    } else {
                        ArrayList restored = new ArrayList();
                        ArrayList purchases = purchasesResult.purchases;
                        BillingUtils.sortPurchases(purchases);

                        // Purchases unknown to the catalog are skipped. Every known one is saved
                        // whatever its state, but only those with purchaseState "0" are listed as
                        // restored, and a product bought several times is listed once.
                        for (Iterator iterator = purchases.iterator(); iterator.hasNext(); ) {
                            PurchaseData purchaseData = (PurchaseData) iterator.next();
                            Product product = ProductCatalog.getOrCreate(this.host.getContextWrapper()).findProduct(String.valueOf(purchaseData.productId));
                            if (product != null) {
                                PurchaseStatus.savePurchase(this.host.getApplicationContext(), product, purchaseData);
                                if ("0".equals(purchaseData.purchaseState) && !restored.contains(product)) {
                                    restored.add(product);
                                }
                                productFound = true;
                            }
                        }

                        // Once any catalog product has been saved, a visible detail pane is
                        // redrawn and the catalog reselects its first product, so the list shows
                        // the new status.
                        if (this.host.isActivityBased() && productFound) {
                            ProductFragment productFragment = (ProductFragment) this.host.getSupportFragmentManager().findFragmentById(R.id.product_fragment);
                            if (productFragment != null && productFragment.isVisible()) {
                                productFragment.refreshView();
                            }

                            ((CatalogFragment) this.host.getSupportFragmentManager().findFragmentById(R.id.catalog_fragment)).selectFirstProduct();
                        }

                        // An empty restored list shows the empty message but still ends in
                        // notifySuccess. For example, two known purchases that are both in a state
                        // other than "0" end up here.
                        if (restored.isEmpty()) {
                            this.showError(R.string.restore_purchasing_empty);
                        } else if (!this.dialogSuppressed) {
                            ArrayList productIds = new ArrayList(restored.size());
                            Iterator restoredIterator = restored.iterator();

                            while (restoredIterator.hasNext()) {
                                Product p = (Product) restoredIterator.next();
                                // Ids are uppercased for display; RestoredProductAdapter resolves
                                // them with findProduct, which ignores case.
                                productIds.add(p.productId.toUpperCase());
                            }

                            RestoredProductsDialog.show(this.host.getSupportFragmentManager(), productIds);
                        }
                        this.host.notifySuccess();
                    }
                }
            }
        }
    }

    protected void onCancelled() {
        this.clearActiveTask();
    }

    /**
     * Runs on the UI thread after doInBackground; skipped for tasks whose result arrives through a
     * listener instead.
     */
    protected void onPostExecute(Object resultObject) {
        if (!this.ignoreResult) {
            this.handleResult(resultObject);
        }

    }
}
