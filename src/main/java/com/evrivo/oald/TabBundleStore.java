/*
 * Keeps one Bundle per main tab and hands each out once: putBundle stores it, and takeBundle
 * removes and returns it, giving an empty Bundle when none is stored.
 */
package com.evrivo.oald;

import android.app.Activity;
import android.os.Bundle;

import java.util.Map;
import java.util.TreeMap;

public final class TabBundleStore {
    private Map bundles;

    public static Bundle takeBundle(Activity activity, MainTab tab) {
        try {
            // The activity's grandparent must be the OALDTabActivity; any failure, such as a
            // missing parent or a wrong type, is logged and gives an empty Bundle.
            TabBundleStore store = ((OALDTabActivity) activity.getParent().getParent()).getBundleStore();
            Bundle bundle = (Bundle) store.bundles.remove(tab);
            if (bundle == null) {
                return new Bundle();
            }
            return bundle;
        } catch (Exception e) {
            e.printStackTrace();
            return new Bundle();
        }
    }

    public TabBundleStore() {
        // A TreeMap orders its keys by MainTab's declaration order and throws on a null tab.
        this.bundles = new TreeMap();
    }

    public final void putBundle(MainTab tab, Bundle bundle) {
        this.bundles.put(tab, bundle);
    }
}
