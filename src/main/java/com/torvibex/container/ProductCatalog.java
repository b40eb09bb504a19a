/*
 * Process-wide catalog of products, read once from the raw "catalog" JSON resource in the app
 * package. The constructor loads the product entries, locale settings and products_meta, then
 * reorders products by the meta "order" array; any parse or IO failure becomes a RuntimeException.
 * getOrCreate builds the single instance on first use, and getInstance returns null until then.
 * Lookups, the "new" flag, visibility filtering and localized strings all read the objects kept
 * from that load.
 */
package com.torvibex.container;

import android.content.Context;
import android.content.res.Resources;

import com.oxford.oald.common.gp.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ProductCatalog {
    private static ProductCatalog instance;
    private Context context;
    private List products;
    private JSONObject productsMeta;
    private JSONObject localeConfig;

    private ProductCatalog(Context ctx) {
        this.context = ctx;
        try {
            this.loadCatalog();
            this.applyOrder();
            // A LinkedList makes moving entries to the front cheap during ordering; the final copy
            // gives indexed access.
            this.products = new ArrayList(this.products);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    private void loadCatalog() throws IOException, JSONException {
        this.products = new LinkedList();
        Resources res = this.context.getResources();
        InputStream is = res.openRawResource(res.getIdentifier("catalog", "raw", this.context.getPackageName()));
        JSONObject doc = new JSONObject(com.android.vending.expansion.zipfile.a.a(is));
        // The brand and about values are not kept, but getString and getJSONObject throw
        // JSONException when a key is missing, so both must be present; sdcard_bases_dir is
        // optional.
        doc.getString("brand");
        doc.optString("sdcard_bases_dir", null);
        JSONObject productsJson = doc.getJSONObject("products");
        Iterator iterator = productsJson.keys();

        while (iterator.hasNext()) {
            // Each key under products becomes a Product in JSONObject's key iteration order, which
            // applyOrder may then change.
            String productId = (String) iterator.next();
            this.products.add(new Product(productId, productsJson.getJSONObject(productId)));
        }

        this.localeConfig = doc.getJSONObject("locale");
        this.productsMeta = doc.getJSONObject("products_meta");
        doc.getJSONObject("about");
    }

    /**
     * Ids are matched with contains and indexOf, so matching relies on Product.equals, and listed
     * ids not in the catalog are ignored. Example: order ["b","a"] on [a,b,c] first moves a to the
     * front, giving [a,b,c], then b, giving [b,a,c].
     */
    private void applyOrder() throws JSONException {
        JSONArray order = this.productsMeta.optJSONArray("order");
        if (order != null) {
            JSONObject emptyJSONObject = new JSONObject();

            // Walk backwards so the listed products end up at the front in the listed order.
            for (int i = order.length() - 1; i >= 0; --i) {
                Product p = new Product(order.getString(i), emptyJSONObject);
                if (this.products.contains(p)) {
                    this.products.add(0, this.products.remove(this.products.indexOf(p)));
                }
            }

        }
    }

    public static ProductCatalog getInstance() {
        return instance;
    }

    /**
     * Not synchronized. The context passed on the first call is the one kept for resources and
     * purchase lookups.
     */
    public static ProductCatalog getOrCreate(Context ctx) {
        if (instance == null) {
            instance = new ProductCatalog(ctx);
        }

        return instance;
    }

    /**
     * Looks for a string in this order: the system locale entry when locale.use_system is true,
     * then the locale.default entry, then "en", then the first entry in strings. The first entry's
     * value is returned even when it lacks the key, and optString then yields an empty string.
     */
    public final String getLocalizedString(JSONObject strings, String key) {
        if (this.localeConfig.optBoolean("use_system")) {
            String systemLocale = this.context.getString(R.string.locale);
            if (strings.has(systemLocale)) {
                JSONObject localized = strings.optJSONObject(systemLocale);
                if (localized.has(key)) {
                    return localized.optString(key);
                }
            }
        }

        JSONObject localized;
        if (strings.has(this.localeConfig.optString("default"))) {
            localized = strings.optJSONObject(this.localeConfig.optString("default"));
            if (localized.has(key)) {
                return localized.optString(key);
            }
        }

        if (strings.has("en")) {
            localized = strings.optJSONObject("en");
            if (localized.has(key)) {
                return localized.optString(key);
            } else {
                return strings.optJSONObject(strings.names().optString(0)).optString(key);
            }
        } else {
            return strings.optJSONObject(strings.names().optString(0)).optString(key);
        }
    }

    /**
     * A product is new only if products_meta has an entry for its id with "new" set to true.
     */
    public final boolean isNew(Product product) {
        if (!this.productsMeta.has(product.productId)) {
            return false;
        } else {
            JSONObject meta = this.productsMeta.optJSONObject(product.productId);
            return meta.optBoolean("new", false);
        }
    }

    /**
     * Starts from every product and removes only unpurchased ones whose meta sets
     * filter_showed_only_when_buyed_as_standalone; products without a meta entry always stay.
     */
    public final ArrayList getVisibleProducts() {
        ArrayList result = new ArrayList(this.products);
        Iterator iterator = this.products.iterator();

        while (true) {
            Product p;
            JSONObject meta;
            do {
                do {
                    if (!iterator.hasNext()) {
                        return result;
                    }

                    p = (Product) iterator.next();
                } while (!this.productsMeta.has(p.productId));

                meta = this.productsMeta.optJSONObject(p.productId);
            } while (!meta.optBoolean("filter_showed_only_when_buyed_as_standalone", false));

            if (!PurchaseStatus.isPurchased(this.context, p)) {
                result.remove(p);
            }
        }
    }

    /**
     * Returns the live list, so a caller that changes it changes the catalog.
     */
    public final List getProducts() {
        return this.products;
    }

    /**
     * Linear, case-insensitive match on productId; returns the first match, or null when none
     * matches.
     */
    public final Product findProduct(String productId) {
        Iterator iterator = this.products.iterator();

        Product p;
        do {
            if (!iterator.hasNext()) {
                return null;
            }

            p = (Product) iterator.next();
        } while (!p.productId.equalsIgnoreCase(productId));

        return p;
    }
}
