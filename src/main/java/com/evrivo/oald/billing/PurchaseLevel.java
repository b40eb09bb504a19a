/*
 * Purchase levels, each tied to a product code. The code is used both to read a level from a
 * product id and to find that level's catalog product.
 */
package com.evrivo.oald.billing;

import android.text.TextUtils;

import com.torvibex.container.Product;

import java.util.Iterator;
import java.util.List;

public enum PurchaseLevel {
    FULL("FULL"),
    FULL_UPGRADED("UPGRADE_TO_FULL"),
    BASIC("TEXT"),
    NONE("");

    private String code;

    private PurchaseLevel(String code) {
        this.code = code;
    }

    /**
     * Matching ignores case and falls back to NONE. For example, 'full' gives FULL,
     * 'upgrade_to_full' gives FULL_UPGRADED, and an unknown or null code gives NONE.
     */
    public static PurchaseLevel fromCode(String billingId) {
        for (PurchaseLevel pl : PurchaseLevel.values()) {
            if (pl.code.equalsIgnoreCase(billingId)) {
                return pl;
            }
        }

        return NONE;
    }

    public static PurchaseLevel fromPurchase(Product purchase) {
        return fromCode(purchase.productId);
    }

    public final Product findIn(List products) {
        Product ret = null;

        Iterator iterator = products.iterator();
        while (iterator.hasNext()) {
            Product product = (Product) iterator.next();
            // Unlike fromCode, this match is case-sensitive. The method returns null when no
            // product has the code.
            if (TextUtils.equals(product.productId, code)) {
                ret = product;
                break;
            }
        }

        return ret;
    }

    public final String getCode() {
        return code;
    }
}
