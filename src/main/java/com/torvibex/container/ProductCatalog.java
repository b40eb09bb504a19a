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
        doc.getString("brand");
        doc.optString("sdcard_bases_dir", null);
        JSONObject _products = doc.getJSONObject("products");
        Iterator iterator = _products.keys();

        while (iterator.hasNext()) {
            String k = (String) iterator.next();
            this.products.add(new Product(k, _products.getJSONObject(k)));
        }

        this.localeConfig = doc.getJSONObject("locale");
        this.productsMeta = doc.getJSONObject("products_meta");
        doc.getJSONObject("about");
    }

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

    public static ProductCatalog getOrCreate(Context ctx) {
        if (instance == null) {
            instance = new ProductCatalog(ctx);
        }

        return instance;
    }

    public final String getLocalizedString(JSONObject aboutMap, String key) {
        if (this.localeConfig.optBoolean("use_system")) {
            String system_locale = this.context.getString(R.string.locale);
            if (aboutMap.has(system_locale)) {
                JSONObject itemKey = aboutMap.optJSONObject(system_locale);
                if (itemKey.has(key)) {
                    return itemKey.optString(key);
                }
            }
        }

        String value;
        JSONObject localized;
        if (aboutMap.has(this.localeConfig.optString("default"))) {
            localized = aboutMap.optJSONObject(this.localeConfig.optString("default"));
            if (localized.has(key)) {
                value = localized.optString(key);
                return value;
            }
        }

        if (aboutMap.has("en")) {
            localized = aboutMap.optJSONObject("en");
            if (localized.has(key)) {
                value = localized.optString(key);
                return value;
            } else {
                return aboutMap.optJSONObject(aboutMap.names().optString(0)).optString(key);
            }
        } else {
            return aboutMap.optJSONObject(aboutMap.names().optString(0)).optString(key);
        }
    }

    public final boolean isNew(Product knowledgeBase) {
        if (!this.productsMeta.has(knowledgeBase.productId)) {
            return false;
        } else {
            JSONObject meta = this.productsMeta.optJSONObject(knowledgeBase.productId);
            return meta.optBoolean("new", false);
        }
    }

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

    public final List getProducts() {
        return this.products;
    }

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
