/*
 * Static glue between the store's billing results and the app's screens. Store response codes
 * become BillingError values, and those become message resources or no dialog at all. Purchase
 * lists are converted in both directions. Items of the second store are mapped to catalog products
 * through BillingManager.findMatch, which toPurchases, getSku and ProductDetailsConverter share.
 * The dialog helpers end a purchase with a success message and an offer to download the sounds.
 */
package com.evrivo.oald.billing;

import android.app.Activity;
import android.app.AlertDialog;

import com.oxford.oald.common.gp.R;
import com.torvibex.container.Product;
import com.torvibex.container.ProductCatalog;
import com.torvibex.vending.PurchaseData;
import com.torvibex.vending.PurchasesResult;
import com.torvibex.vending.ResponseCode;
import com.torvibex.vending.billing.BillingError;
import com.torvibex.vending.res.model.ProductItem;
import com.torvibex.vending.res.model.PurchaseItem;
import com.torvibex.vending.result.ListResult;
import com.evrivo.sound.SoundType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

public final class BillingUtils {

    /**
     * Chooses the second store's mode: true is its test mode, in which purchases pass unpaid, false
     * its commercial mode. Only the commercial mode is used.
     */
    public static boolean isAlternativeStore(Activity activity) {
        return false;
    }

    /**
     * Service and remote failures both map to BIND_FAIL, and every code not listed maps to
     * UNDEFINED.
     */
    public static BillingError toBillingError(ResponseCode code) {
        switch (code) {
            case USER_CANCELED:
                return BillingError.PAYMENT_CANCELLED;
            case ALREADY_OWNED:
                return BillingError.ALREADY_PURCHASED;
            case ITEM_UNAVAILABLE:
                return BillingError.PRODUCT_DOES_NOT_EXIST;
            case SERVICE_UNAVAILABLE:
            case REMOTE_EXCEPTION:
                return BillingError.BIND_FAIL;
            case BILLING_UNAVAILABLE:
                return BillingError.INIT_IAP_FAIL;
            case RESULT_ERROR:
                return BillingError.PAYMENT_FAILED;
            case NOT_OWNED:
                return BillingError.GET_PURCHASED_FAIL;
            default:
                return BillingError.UNDEFINED;
        }
    }

    /**
     * Each Google Play purchase becomes a PurchaseItem whose sku and name are the product id.
     */
    public static ListResult toListResult(PurchasesResult result) {
        // A non-null response code marks a failed query, so the list is null and only the error is
        // set.
        if (result.responseCode != null) {
            return new ListResult(toBillingError(result.responseCode), null);
        }
        ArrayList<PurchaseItem> items = new ArrayList<PurchaseItem>();
        // Reached only without an error code, when result.purchases is expected to hold the
        // purchases.
        for (PurchaseData purchase : result.purchases) {
            items.add(new PurchaseItem(purchase.productId, purchase.orderId, purchase.purchaseTime));
        }
        return new ListResult(null, items);
    }

    /**
     * 0 means nothing is to be shown, as for a purchase the user cancelled.
     */
    public static int getErrorResId(BillingError error) {
        // RESULT_ERROR becomes PAYMENT_FAILED in toBillingError, which falls to the default here
        // and gives in_app_buy_error.
        switch (error) {
            case PAYMENT_CANCELLED:
            case AUTHENTICATION_CANCELED:
                return 0;
            case PRODUCT_DOES_NOT_EXIST:
                return R.string.in_app_buy_item_unavailable;
            case ALREADY_PURCHASED:
                return R.string.in_app_buy_allready_owned;
            case GET_PURCHASED_FAIL:
                return R.string.restore_purchasing_in_app_error;
            default:
                return R.string.in_app_buy_error;
        }
    }

    /**
     * Turns the second store's purchased items into purchases of the catalog products they match
     * (as BillingManager.findMatch pairs them); an unmatched item keeps its own name as product id.
     */
    public static ArrayList<PurchaseData> toPurchases(Collection items) {
        ArrayList<PurchaseData> purchases = new ArrayList<PurchaseData>();
        for (Object o : items) {
            PurchaseItem item = (PurchaseItem) o;
            // The item's name stays as the product id when no catalog product matches.
            String productId = item.getName();
            // Every catalog product is tried, so if several match, the last one in catalog order
            // wins.
            for (Object product : ProductCatalog.getInstance().getProducts()) {
                if (BillingManager.findMatch(Collections.singletonList(item), (Product) product) != null) {
                    productId = ((Product) product).productId;
                }
            }
            // The purchase id fills both the first and the last argument, and the fields this
            // store lacks get empty strings and "0".
            purchases.add(new PurchaseData(item.getPurchaseId(), "", productId, item.getPurchaseDate(), "0", "", item.getPurchaseId()));
        }
        return purchases;
    }

    /**
     * Oldest purchase first, so that the newest one of a product is handled last.
     */
    public static void sortPurchases(ArrayList<PurchaseData> purchases) {
        // Collections.sort is stable, so purchases with equal times keep their order.
        Collections.sort(purchases, new Comparator<PurchaseData>() {
            @Override
            public int compare(PurchaseData a, PurchaseData b) {
                // purchaseTime must be non-null for every purchase.
                return a.purchaseTime.compareTo(b.purchaseTime);
            }
        });
    }

    public static String getSku(Collection items, Product product) {
        // Null when no item matches the product.
        ProductItem match = BillingManager.findMatch(items, product);
        return match == null ? null : match.getSku();
    }

    public static void showBillingError(Activity activity, BillingError error) {
        int resId = getErrorResId(error);
        // A resource id of 0 means no dialog is shown, as for a cancelled payment.
        if (resId != 0) {
            new AlertDialog.Builder(activity).setMessage(resId).setPositiveButton(android.R.string.ok, new DismissListener()).show();
        }
    }

    /**
     * Tells of the purchase and offers to download the sounds now; "later" points to the settings.
     */
    public static void showPurchaseCompleted(SoundType soundType, Activity activity, String title, String msg) {
        // The caller's title and message come first, then the download question after a blank
        // line.
        new AlertDialog.Builder(activity).setTitle(title)
                .setMessage(msg + "\n\n" + activity.getString(R.string.purchase_sound_download_msg))
                .setPositiveButton(R.string.setting_sound_dialog_yes, new SoundDownloadListener(activity))
                .setNegativeButton(R.string.setting_sound_dialog_no, new DownloadLaterListener(activity))
                .show();
    }

    public static void onPurchaseCompleted(SoundType soundType, Activity activity) {
        // Shows the standard success title and message.
        showPurchaseCompleted(soundType, activity, activity.getString(R.string.in_app_buy_successfull),
                activity.getString(R.string.iap_dialog_purchase_success_msg));
    }
}
