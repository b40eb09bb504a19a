/*
 * Drives a purchase through BillingClient as a chain of callbacks. execute shows a progress dialog
 * and starts a product query. onCombinedResult then either restores purchases already owned or
 * resolves the SKU and starts the purchase, and onVerifyResult finishes by marking the product
 * bought. Every final path dismisses the dialog, directly or through handleFailure, and calls
 * ProductFragment.clearBuyTask, which drops the static reference ProductFragment keeps to the
 * running task. The dialog's cancel action goes back through ProductFragment.cancelBuyTask to
 * cancel, which stops the billing client.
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

/**
 * The BuyTask queries the available products and the existing purchases,
 * checks that the specified product exists and then requests its purchase.
 *
 * While task executing, it shows a cancelable progress dialog.
 */
public final class BuyTask implements VerifyListener, CombinedListener
{
    private ProgressDialogFragment progressDialog;
    private FragmentActivity activity;
    private BillingClient billingHelper;
    /**
     * Set in onCombinedResult just before startPurchaseForGroup, so it is known when
     * onVerifyResult compares both the request SKU and the response SKU against it.
     */
    private String productSku;
    private Product product;

    /**
     * Dismisses the progress dialog and shows an error message mapped from the result code. With
     * ALREADY_PURCHASED, the product is first recorded as in-app and the product view refreshed,
     * so the screen shows the owned state behind the error dialog. A code with no message resource
     * (getErrorResId returns 0) shows no dialog at all.
     */
    private void handleFailure(BaseResult baseResult)
    {
        progressDialog.dismiss();
        int messageId;
        if (baseResult.resultCode == BillingError.ALREADY_PURCHASED)
        {
            PurchaseStatus.markAsInApp(activity, product);
            ((ProductFragment)activity.getSupportFragmentManager()
                    .findFragmentById(R.id.product_fragment))
                    .refreshView();
        }
        if ((messageId = BillingUtils.getErrorResId(baseResult.resultCode)) != 0)
        {
            MessageDialogFragment.showErrorDialog(activity.getSupportFragmentManager(), activity.getString(messageId));
        }
    }

    public BuyTask()
    {
    }

    /**
     * Requires the fragment's activity to implement BillingProvider, otherwise construction fails
     * with a RuntimeException. With ProductActivity as the provider, each getBilling call creates
     * a fresh BillingClient and tears down the previous one.
     */
    public BuyTask(Fragment fragment, Product product)
    {
        this();
        this.product = product;
        this.activity = fragment.getActivity();
        if (activity instanceof BillingProvider)
        {
            billingHelper = ((BillingProvider)activity).getBilling();
        }
        else
        {
            throw new RuntimeException("For in-app operation used non IBillingOwner class");
        }
        // The dialog is built here but shown only by execute. Its cancel action goes through
        // CancelBuyTaskRunnable, so cancelling acts on whatever task ProductFragment currently
        // holds.
        progressDialog = new ProgressDialogFragment();
        progressDialog.useInAppProgressText();
        progressDialog.setCancelAction(new CancelBuyTaskRunnable());
    }

    @Override
    public final void onVerifyResult(VerifyResult verifyResult)
    {
        // A null resultCode means success at the billing layer. The SKU check below still rejects
        // a verified purchase for any other product and reports it as UNDEFINED.
        if (verifyResult.resultCode == null)
        {
            if (verifyResult.purchaseRequest.getSku().equals(productSku) && verifyResult.verifyResponse.getSku().equals(productSku))
            {
                progressDialog.dismiss();
                PurchaseStatus.markAsInApp(activity, product);
                ((ProductFragment)activity.getSupportFragmentManager()
                        .findFragmentById(R.id.product_fragment)).refreshView();
                MessageDialogFragment.showInfoDialog(activity.getSupportFragmentManager(),
                        activity.getString(R.string.in_app_buy_successfull));
            }
            else
            {
                handleFailure(new BaseResult(BillingError.UNDEFINED));
            }
            // Both branches clear the static task reference, so a later cancel from
            // ProductFragment no longer reaches this task.
            ProductFragment.clearBuyTask();
        }
        else
        {
            ProductFragment.clearBuyTask();
            handleFailure(verifyResult);
        }
    }

    @Override
    public final void onCombinedResult(CombinedResult combinedResult)
    {
        // A non-null code means the product or purchase query failed, and the code is copied into
        // a plain BaseResult for handleFailure.
        if (combinedResult.resultCode != null)
        {
            handleFailure(new BaseResult(combinedResult.resultCode));
            ProductFragment.clearBuyTask();
        }
        else
        {
            boolean isAlreadyPruchasedFound = false;

            // Existing purchases are processed before any new purchase. Each one whose productId
            // is in ProductCatalog is passed to PurchaseStatus.savePurchase, which stores or
            // removes the record depending on its purchaseState.
            if (!combinedResult.listResult.items.isEmpty())
            {
                ArrayList<Product> productArrayList = new ArrayList<Product>();
                PurchasesResult purchasesResult = new PurchasesResult(null, BillingUtils.toPurchases(combinedResult.listResult.items));

                BillingUtils.sortPurchases(purchasesResult.purchases);

                boolean listNeedUpdate = false;
                for (PurchaseData purchaseData : purchasesResult.purchases)
                {
                    // Paranoia state: check if purchased item exist in catalog.
                    Product purchasedProduct = ProductCatalog.getInstance().findProduct(String.valueOf(purchaseData.productId));
                    if (purchasedProduct != null)
                    {
                        listNeedUpdate = true;
                        PurchaseStatus.savePurchase(activity.getApplicationContext(), purchasedProduct, purchaseData);
                        // Only products whose state is "0" go into the restored list. The contains
                        // check keeps a product listed once even if several purchase records map
                        // to it.
                        if ("0".equals(purchaseData.purchaseState) &&
                                !productArrayList.contains(purchasedProduct))
                        {
                            productArrayList.add(purchasedProduct);
                        }
                    }
                }

                // Any catalog match triggers a refresh: the product view is refreshed only when
                // visible, and the catalog re-selects its first product.
                if (listNeedUpdate)
                {
                    ProductFragment productFragment = (ProductFragment)activity.getSupportFragmentManager()
                            .findFragmentById(R.id.product_fragment);
                    if (productFragment != null && productFragment.isVisible())
                    {
                        productFragment.refreshView();
                    }
                    CatalogFragment catalogFragment = (CatalogFragment)activity.getSupportFragmentManager()
                            .findFragmentById(R.id.catalog_fragment);
                    if (catalogFragment != null)
                    {
                        catalogFragment.selectFirstProduct();
                    }
                }

                // If anything was restored, the task stops here and shows the restored-products
                // dialog instead of starting a new purchase.
                if (!productArrayList.isEmpty())
                {
                    isAlreadyPruchasedFound = true;
                    /* Show "restored products" modal dialog */
                    ArrayList<String> productSkuList = new ArrayList<String>(productArrayList.size());
                    for (Product product : productArrayList)
                    {
                        productSkuList.add(product.productId);
                    }
                    RestoredProductsDialog.show(activity.getSupportFragmentManager(), productSkuList);
                }
            }

            if (isAlreadyPruchasedFound)
            {
                progressDialog.dismiss();
                ProductFragment.clearBuyTask();
            }
            else
            {
                // The SKU is looked up in the available-products result for this product. Null
                // means the store does not list it, which is reported as PRODUCT_DOES_NOT_EXIST.
                productSku = BillingUtils.getSku(combinedResult.availableResult.results, product);
                if (productSku == null)
                {
                    handleFailure(new BaseResult(BillingError.PRODUCT_DOES_NOT_EXIST));
                    ProductFragment.clearBuyTask();
                }
                else
                {
                    // Passing this as the listener makes onVerifyResult the next step, and the
                    // progress dialog stays up until then.
                    billingHelper.startPurchaseForGroup("", productSku, this);
                }
            }
        }
    }

    /**
     * Called from ProductFragment.cancelBuyTask, which also drops its reference to this task.
     */
    public final void cancel()
    {
        billingHelper.onStop();
    }

    /**
     * Must follow the two-argument constructor, because the no-argument one leaves activity,
     * billingHelper and progressDialog null. The dialog tag here is what
     * ProductFragment.onViewStateRestored looks up to dismiss a leftover dialog before restarting
     * the purchase.
     */
    public final void execute()
    {
        progressDialog.show(activity.getSupportFragmentManager(), "task_progress_dialog_buy");

        billingHelper.startProductQuery("", this);
    }
}
