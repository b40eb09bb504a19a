/*
 * Gives access to a BillingClient instance for whoever implements it.
 */
package com.evrivo.oald.billing;

import com.torvibex.vending.billing.BillingClient;

public interface BillingProvider {
    BillingClient getBilling();
}
