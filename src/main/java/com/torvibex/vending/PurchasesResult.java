/*
 * Pairs a response code with purchases: success has a null code and a list, and failure has a code
 * and a null list.
 */
package com.torvibex.vending;

import java.util.ArrayList;

public final class PurchasesResult {
    public final ResponseCode responseCode;
    public final ArrayList<PurchaseData> purchases;

    public PurchasesResult(ResponseCode responseCode, ArrayList<PurchaseData> purchases) {
        this.responseCode = responseCode;
        this.purchases = purchases;
    }
}
