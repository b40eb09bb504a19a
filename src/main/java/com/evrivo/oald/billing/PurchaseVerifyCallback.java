/*
 * Checks a verify answer against the level being bought and reports either the verified response
 * or an error to ProductLookupActivity.
 */
package com.evrivo.oald.billing;

import com.torvibex.vending.billing.BillingError;
import com.torvibex.vending.result.VerifyResult;
import com.torvibex.vending.result.listener.VerifyListener;

public final class PurchaseVerifyCallback implements VerifyListener {

    private ProductLookupActivity owner;

    protected PurchaseVerifyCallback(ProductLookupActivity pOwner) {
        owner = pOwner;
    }

    @Override
    public final void onVerifyResult(VerifyResult pResult) {
        if (pResult.resultCode != null) {
            owner.reportError(pResult.resultCode);
        } else {
            // The request sent the code in lower case, so the match ignores case: a code "Premium"
            // was sent as "premium", and an SKU of "premium" passes.
            if (pResult.verifyResponse.getSku().equalsIgnoreCase(owner.state.getCode())) {
                // Ok
                owner.notifyResult(pResult.verifyResponse);
            } else {
                owner.reportError(BillingError.PAYMENT_VERIFY_FAILED);
            }
        }
    }
}
