package com.evrivo.oald;

import com.evrivo.oald.billing.BillingManager;

/**
 * Looks up entries by their key.
 */
public interface EntryLookup {
    /**
     * Lookup keyed by sku, returning a BillingManager.
     */
    BillingManager findEntry(String sku);
}
