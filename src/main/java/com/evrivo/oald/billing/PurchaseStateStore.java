/*
 * Keeps the purchased level in two preference stores. The default shared preferences hold the
 * saved level, and a copy is mirrored into API_PREFERENCES, which getStoredState reads. saveState
 * and getState both go through persistState, which writes the mirror only when the level differs
 * from its last write in this process. The disabled flag makes getState report FULL while the
 * mirror gets NONE. A preinstalled app on one particular device always counts as FULL.
 */
package com.evrivo.oald.billing;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;

public final class PurchaseStateStore {
    private static boolean disabled = false;
    /**
     * The last level written to API_PREFERENCES in this process. It starts null, so the first
     * persistState always writes.
     */
    private static PurchaseLevel cachedState = null;
    /**
     * The device checks are computed once per process and cached here.
     */
    private static Boolean hpSlateCache = null;
    private static Boolean yd201Cache = null;

    /**
     * Overrides the normal purchase state checks.
     */
    public static void setDisabled(boolean disabled) {
        PurchaseStateStore.disabled = disabled;
    }

    public synchronized static void saveState(Context context, PurchaseLevel state) {
        // commit writes synchronously, so the level is stored before the mirror is updated.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("key_state_purchase", state.toString()).commit();
        persistState(context, state);
    }

    public static boolean hasFullAccess(Context ctx) {
        PurchaseLevel state = getState(ctx);
        return state == PurchaseLevel.FULL || state == PurchaseLevel.FULL_UPGRADED;
    }

    public static boolean hasFullOrBasicAccess(Context ctx) {
        PurchaseLevel state = getState(ctx);
        return state == PurchaseLevel.FULL || state == PurchaseLevel.FULL_UPGRADED || state == PurchaseLevel.BASIC;
    }

    public synchronized static PurchaseLevel getState(Context context) {
        PurchaseLevel state;
        if (checkFullAccess(context, true)) {
            state = PurchaseLevel.FULL;
        } else {
            try {
                // A missing value reads as NONE. A stored name that is not a PurchaseLevel makes
                // valueOf throw, which also gives NONE.
                state = PurchaseLevel.valueOf(PreferenceManager.getDefaultSharedPreferences(context).getString("key_state_purchase", PurchaseLevel.NONE.toString()));
            } catch (Exception ex) {
                ex.printStackTrace();
                state = PurchaseLevel.NONE;
            }
        }
        // Reading also refreshes the mirror, so API_PREFERENCES follows the default store after
        // any getState call.
        persistState(context, state);
        return state;
    }

    public static PurchaseLevel getStoredState(Context context) {
        PurchaseLevel state;
        // The disabled flag is ignored here; only the device check forces FULL.
        if (checkFullAccess(context, false)) {
            state = PurchaseLevel.FULL;
        } else {
            SharedPreferences sp = context.getSharedPreferences("API_PREFERENCES", 4);
            try {
                state = PurchaseLevel.valueOf(sp.getString("key_state_purchase", PurchaseLevel.NONE.toString()));
            } catch (Exception ex) {
                ex.printStackTrace();
                state = PurchaseLevel.NONE;
            }
        }
        return state;
    }

    private static boolean isHpProSlate(Context context) {
        if (hpSlateCache != null) {
            return hpSlateCache;
        }

        boolean result = false;
        final ApplicationInfo appInfo;
        try {
            Context appContext = context.getApplicationContext();
            String pkgName = context.getPackageName();
            PackageManager pm = appContext.getPackageManager();
            appInfo = pm.getApplicationInfo(pkgName, 0 /*flags*/);
        } catch (Exception ex) {
            hpSlateCache = false;
            return false;
        }
        final String model = Build.MODEL;
        String tmodel = model == null ? "" : model;
        // True only when the app is installed as a system app or an updated system app, on one
        // specific device model and manufacturer.
        result = (appInfo.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0
                && tmodel.contains("HP Pro Slate")
                && "Hewlett-Packard".equals(Build.MANUFACTURER);
        hpSlateCache = result;
        return result;
    }

    public static boolean isYd201(final Context context) {
        if (yd201Cache == null) {
            boolean res = false;
            final PackageManager pm = context.getPackageManager();
            int appFlags = 0;
            try {
                final ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), 0);
                appFlags = appInfo.flags;
            } catch (PackageManager.NameNotFoundException ex) {
                ex.printStackTrace();
            }

            // The same system-app test as isHpProSlate, but on an exact model match. A missing
            // package leaves the flags at 0, so the answer is false.
            if ((appFlags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0
                    && "YD201".equals(Build.MODEL)) {
                res = true;
            }
            yd201Cache = res;
        }

        return yd201Cache;
    }

    private static void persistState(Context context, PurchaseLevel state) {
        if (disabled) {
            state = PurchaseLevel.NONE;
        }

        // A level equal to the last one written in this process is not written again.
        if (cachedState != state) {
            cachedState = state;
            final SharedPreferences sp = context.getSharedPreferences("API_PREFERENCES", 4);
            sp.edit().putString("key_state_purchase", state.toString()).commit();
        }
    }

    private static boolean checkFullAccess(Context context, boolean disableToo) {
        // && binds tighter than ||, so this reads (disableToo && disabled) || the device check.
        return disableToo && disabled || isHpProSlate(context);
    }

    public static boolean isDisabled() {
        return disabled;
    }
}
