/*
 * Keeps purchase state and a price cache in the private "bs" SharedPreferences file, keyed by
 * product id. A product counts as purchased when any of its in_app_, market_ or serial_ keys
 * exists. markAsInApp writes only the base in_app_ key, while savePurchase writes or removes the
 * full record. Prices are stored together with a sync time and a stamp string, so
 * isPriceSyncNeeded can tell when to refresh them.
 */
package com.torvibex.container;

import android.content.Context;
import android.content.SharedPreferences;

import com.torvibex.vending.ProductDetails;
import com.torvibex.vending.PurchaseData;

import java.util.ArrayList;

public enum PurchaseStatus
{
    /**
     * UNKNOWN means none of the three key prefixes is present for the product.
     */
    UNKNOWN, IN_APP, MARKET, SERIAL;

    /**
     * Return purchase status of product, using shared preferences
     * @param context Context
     * @param product Product
     * @return Purchase status
     */
    public static PurchaseStatus getPurchaseType(Context context, Product product)
    {
        SharedPreferences sp = context.getSharedPreferences("bs", Context.MODE_PRIVATE);
        // The order sets precedence, so when both in_app_ and market_ keys exist, IN_APP is
        // returned. Only the presence of a key counts, not its value.
        return sp.contains("in_app_" + product.productId) ? IN_APP
                : sp.contains("market_" + product.productId) ? MARKET
                : sp.contains("serial_" + product.productId) ? SERIAL :
                        UNKNOWN;
    }

    /**
     * Save purchase state in shared preferences
     * @param context Context
     * @param product Product
     * @param data PurchaseData for specified product
     */
    public static void savePurchase(Context context, Product product, PurchaseData data)
    {
        // State "0" stores the base key plus six detail keys with commit, a synchronous write. Any
        // other state removes the same seven keys, after which the product is no longer purchased
        // unless a market_ or serial_ key exists.
        if ("0".equals(data.purchaseState))
        {
            context.getSharedPreferences("bs", Context.MODE_PRIVATE)
                    .edit()
                    .putString("in_app_" + product.productId, product.productId)
                    .putString("in_app_" + product.productId + "_package_name", data.packageName)
                    .putString("in_app_" + product.productId + "_developer_payload", data.developerPayload)
                    .putString("in_app_" + product.productId + "_order_id", data.orderId)
                    .putString("in_app_" + product.productId + "_purchase_state", data.purchaseState)
                    .putString("in_app_" + product.productId + "_purchase_time", data.purchaseTime)
                    .putString("in_app_" + product.productId + "_purchase_token", data.purchaseToken)
                    .commit();
        }
        else
        {
            context.getSharedPreferences("bs", Context.MODE_PRIVATE)
                    .edit()
                    .remove("in_app_" + product.productId)
                    .remove("in_app_" + product.productId + "_package_name")
                    .remove("in_app_" + product.productId + "_developer_payload")
                    .remove("in_app_" + product.productId + "_order_id")
                    .remove("in_app_" + product.productId + "_purchase_state")
                    .remove("in_app_" + product.productId + "_purchase_time")
                    .remove("in_app_" + product.productId + "_purchase_token")
                    .commit();
        }
    }

    /**
     * Save products pricelist in shared preferences
     * @param context Context
     * @param priceList List of products details
     */
    public static void savePriceList(Context context, ArrayList<ProductDetails> priceList)
    {
        final SharedPreferences.Editor prefEditor = context.getSharedPreferences("bs", Context.MODE_PRIVATE).edit();

        // The string returned by a.a(context) is stored so isPriceSyncNeeded can compare against
        // it later.
        prefEditor.putString("in_app_price_last_synchronize_app_version",
                com.android.vending.expansion.zipfile.a.a(context));
        prefEditor.putLong("in_app_price_last_synchronize_time", System.currentTimeMillis());

        for (ProductDetails p: priceList)
        {
            // Price keys use the upper-cased product id, so id "abc" is saved under
            // in_app_price_ABC.
            prefEditor.putString("in_app_price_" + p.productId.toUpperCase(), p.price);
        }
        prefEditor.commit();
    }

    public static boolean isPurchased(Context context, Product product)
    {
        return getPurchaseType(context, product) != PurchaseStatus.UNKNOWN;
    }

    public static void markAsInApp(Context context, Product product)
    {
        // Writes only the base key, which is enough for isPurchased, without any purchase details.
        context.getSharedPreferences("bs", Context.MODE_PRIVATE)
                .edit()
                .putString("in_app_" + product.productId, product.productId)
                .commit();
    }

    public static String getPrice(Context context, Product product)
    {
        // Returns null when no price is cached under this key.
        return context.getSharedPreferences("bs", Context.MODE_PRIVATE)
                .getString("in_app_price_" + product.productId, null);
    }

    public static boolean isPriceSyncNeeded(Context context)
    {
        // A sync is needed when the stored stamp differs from the current a.a(context) value,
        // including when none was stored. It is also needed when at least 86,400,000 ms (one day)
        // have passed since the last sync; a missing time defaults to 0, so a sync is then always
        // due.
        return !com.android.vending.expansion.zipfile.a.a(context)
                .equals(context
                        .getSharedPreferences("bs", Context.MODE_PRIVATE)
                        .getString("in_app_price_last_synchronize_app_version", null))
                ||
                (System.currentTimeMillis() - context
                        .getSharedPreferences("bs", Context.MODE_PRIVATE)
                        .getLong("in_app_price_last_synchronize_time", 0L)) >= 24 * 60 * 60 * 1000;
    }
}
