/*
 * Drives one in-app purchase of a catalog product from a fragment. execute shows a progress dialog
 * and starts a combined product query. onCombinedResult then either reports products already owned
 * as restored, or picks the store SKU and starts a purchase whose outcome arrives in
 * onVerifyResult. Every terminal path dismisses the progress dialog and calls
 * CatalogFragment.clearBuyTask. The no-argument constructor leaves every field null, so only the
 * two-argument form can run execute.
 */
package com.torvibex.container;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.oxford.oald.common.gp.R;
import com.torvibex.vending.PurchaseData;
import com.torvibex.vending.PurchasesResult;
import com.torvibex.vending.billing.BillingClient;
import com.torvibex.vending.billing.BillingError;
import com.torvibex.vending.result.BaseResult;
import com.torvibex.vending.result.CombinedResult;
import com.torvibex.vending.result.VerifyResult;
import com.torvibex.vending.result.listener.CombinedListener;
import com.torvibex.vending.result.listener.VerifyListener;
import com.evrivo.oald.billing.BillingProvider;
import com.evrivo.oald.billing.BillingUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class BuyFlowHandler implements VerifyListener, CombinedListener {
    private BillingClient billingService;
    private Product product;
    private ProgressDialogFragment progressDialog;
    private FragmentActivity activity;
    private String productId;

    public BuyFlowHandler() {
    }

    /**
     * Throws unless the fragment's activity is a BillingProvider, since the billing client comes
     * from it; the progress dialog's cancel action is wired here before any request starts.
     */
    public BuyFlowHandler(Fragment f, Product product) {
        this.product = product;
        this.activity = f.getActivity();
        if (!(this.activity instanceof BillingProvider)) {
            throw new RuntimeException("For in-app operation used non IBillingOwner class");
        } else {
            this.billingService = ((BillingProvider) this.activity).getBilling();
            this.progressDialog = new ProgressDialogFragment();
            this.progressDialog.useInAppProgressText();
            this.progressDialog.setCancelAction(new CancelPurchaseTasksRunnable());
        }
    }

    /**
     * Always dismisses the progress dialog. ALREADY_PURCHASED also records the product as bought
     * and refreshes the catalog before the message, and a message resource of 0 shows no dialog.
     */
    private void handleError(BaseResult result) {
        this.progressDialog.dismiss();
        if (result.resultCode == BillingError.ALREADY_PURCHASED) {
            PurchaseStatus.markAsInApp(this.activity, this.product);
            refreshCatalog();
        }

        int resId = BillingUtils.getErrorResId(result.resultCode);
        if (resId != 0) {
            MessageDialogFragment.showErrorDialog(this.activity.getSupportFragmentManager(), this.activity.getString(resId));
        }

    }

    private void refreshCatalog() {
        CatalogFragment cat = (CatalogFragment) this.activity.getSupportFragmentManager().findFragmentById(R.id.catalog_fragment);
        if (cat != null) {
            cat.selectFirstProduct();
        }
    }

    @Override
    public final void onVerifyResult(VerifyResult verifyResult) {
        // A non-null resultCode is a failed purchase or verification; the buy task is cleared
        // before the error is shown.
        if (verifyResult.resultCode != null) {
            CatalogFragment.clearBuyTask();
            this.handleError(verifyResult);
        } else {
            // Success requires both the request and the verification to name the SKU chosen in
            // onCombinedResult; a mismatch is reported as BillingError.UNDEFINED.
            if (verifyResult.purchaseRequest.getSku().equals(this.productId) && verifyResult.verifyResponse.getSku().equals(this.productId)) {
                this.progressDialog.dismiss();
                PurchaseStatus.markAsInApp(this.activity, this.product);
                refreshCatalog();
                MessageDialogFragment.showInfoDialog(this.activity.getSupportFragmentManager(), this.activity.getString(R.string.in_app_buy_successfull));
            } else {
                this.handleError(new BaseResult(BillingError.UNDEFINED));
            }

            CatalogFragment.clearBuyTask();
        }

    }

    @Override
    public final void onCombinedResult(CombinedResult result) {
        boolean handled = true;
        if (result.resultCode != null) {
            this.handleError(new BaseResult(result.resultCode));
            CatalogFragment.clearBuyTask();
        } else {
            // Owned items are saved first. Only those with purchaseState "0" count as restored,
            // each product once.
            boolean purchased = !result.listResult.items.isEmpty();
            if (purchased) {
                List removed = new ArrayList();
                PurchasesResult purchaseData1 = new PurchasesResult(null, BillingUtils.toPurchases(result.listResult.items));
                ArrayList purchases = purchaseData1.purchases;
                BillingUtils.sortPurchases(purchases);
                boolean found = false;

                for (final PurchaseData aPurchaseData1 : (ArrayList<PurchaseData>) purchases) {
                    Product product = ProductCatalog.getInstance().findProduct(String.valueOf(aPurchaseData1.productId));
                    if (product != null) {
                        PurchaseStatus.savePurchase(this.activity.getApplicationContext(), product, aPurchaseData1);
                        if ("0".equals(aPurchaseData1.purchaseState) && !removed.contains(product)) {
                            removed.add(product);
                        }
                        found = true;
                    }
                }

                if (found) {
                    ProductFragment productFragment = (ProductFragment) this.activity.getSupportFragmentManager().findFragmentById(R.id.product_fragment);
                    if (productFragment != null && productFragment.isVisible()) {
                        productFragment.refreshView();
                    }

                    this.refreshCatalog();
                }

                // If anything was restored, no purchase is started. For example, one owned item in
                // state "0" shows the restored dialog and ends the flow, while owned items that
                // are all in other states fall through to a new purchase.
                handled = !removed.isEmpty();
                if (handled) {
                    ArrayList productIdList = new ArrayList(removed.size());
                    Iterator purchaseData = removed.iterator();

                    while (purchaseData.hasNext()) {
                        Product p = (Product) purchaseData.next();
                        productIdList.add(p.productId);
                    }

                    RestoredProductsDialog.show(this.activity.getSupportFragmentManager(), productIdList);
                }
            }

            if (!purchased || !handled) {
                // The store SKU is picked from the availability results for this product; null
                // means the store does not offer it.
                this.productId = BillingUtils.getSku(result.availableResult.results, this.product);
                if (this.productId == null) {
                    this.handleError(new BaseResult(BillingError.PRODUCT_DOES_NOT_EXIST));
                    CatalogFragment.clearBuyTask();
                } else {
                    // This handler is also the verify listener, so the outcome returns to
                    // onVerifyResult, which checks it against the productId just stored.
                    this.billingService.startPurchaseForGroup("", this.productId, this);
                }
            } else {
                this.progressDialog.dismiss();
                CatalogFragment.clearBuyTask();
            }

        }
    }

    public final Product getProduct() {
        return this.product;
    }

    public final void cancel() {
        this.billingService.onStop();
    }

    /**
     * Needs the two-argument constructor; the query result returns to onCombinedResult.
     */
    public final void execute() {
        this.progressDialog.show(this.activity.getSupportFragmentManager(), "task_progress_dialog_buy");
        this.billingService.startProductQuery("", this);
    }
}
