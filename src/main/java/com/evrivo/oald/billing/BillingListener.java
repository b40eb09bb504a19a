/*
 * Drives the purchase half of a BillingManager flow. The availability answer is matched against
 * the catalog product for the manager's level, the purchase is started for that item, and the
 * verify answer is checked against the same item before it reaches the manager's callback.
 * selectedItem links the two steps, so onVerifyResult relies on onAvailableResult having set it
 * first.
 */
package com.evrivo.oald.billing;

import com.torvibex.container.ProductCatalog;
import com.torvibex.vending.billing.BillingError;
import com.torvibex.vending.res.model.ProductItem;
import com.torvibex.vending.result.AvailableResult;
import com.torvibex.vending.result.ListResult;
import com.torvibex.vending.result.VerifyResult;
import com.torvibex.vending.result.listener.AvailableListener;
import com.torvibex.vending.result.listener.ListListener;
import com.torvibex.vending.result.listener.VerifyListener;

public final class BillingListener implements AvailableListener, VerifyListener, ListListener {
    private BillingManager owner;
    private ProductItem selectedItem;

    protected BillingListener(BillingManager owner) {
        this.owner = owner;
        this.selectedItem = null;
    }

    @Override
    public final void onAvailableResult(AvailableResult result) {
        // A non-null resultCode means the query failed, and the manager shows the error through
        // the pending purchase.
        if (result.resultCode != null)
            owner.reportError(result.resultCode);
        else {
            // Any failure here is reported as GET_AVALIABLE_FAIL. That includes a level with no
            // catalog product, or no store item matching it, which leaves selectedItem null.
            try {
                selectedItem = (ProductItem) BillingManager.findMatch(result.results, owner.getState().findIn(ProductCatalog.getInstance().getProducts()));
                owner.billing.startPurchaseForGroup(owner.sku, selectedItem.getSku(), this);
            } catch (Exception ex) {
                ex.printStackTrace();
                owner.reportError(BillingError.GET_AVALIABLE_FAIL);
            }
        }
    }

    @Override
    public final void onVerifyResult(VerifyResult result) {
        if (result.resultCode != null) {
            owner.reportError(result.resultCode);
        } else {
            // Only a verification for the SKU this flow selected, compared ignoring case, is
            // passed on. Any other SKU becomes PAYMENT_VERIFY_FAILED.
            if (result.verifyResponse.getSku().equalsIgnoreCase(selectedItem.getSku()))
                owner.notifyResult(result.verifyResponse);
            else
                owner.reportError(BillingError.PAYMENT_VERIFY_FAILED);
        }
    }

    @Override
    public final void onListResult(ListResult result) {
        throw new RuntimeException("In upgrade operation get purchasedIAP - NOT avaliable");
    }
}
