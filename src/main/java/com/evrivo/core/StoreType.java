/*
 * Lists distribution stores, with DEFAULT fixed to GOOGLE_NODRM. The capability methods return
 * constants, and getCustomHelpPage checks DEFAULT against its allowed stores before returning the
 * page name.
 */
package com.evrivo.core;

import java.security.InvalidParameterException;

/**
 * E-stores (google, amazon, samsung, ...) used for application distribution
 *
 */
public enum StoreType {
    GOOGLE,
    GOOGLE_NODRM,
    AMAZON,
    SAMSUNG_NODRM,
    SAMSUNG,
    INSTITUTIONAL,
    APPSCLUB_NODRM;
    
    public static final StoreType DEFAULT = StoreType.GOOGLE_NODRM;
    
    /**
     * Enum constants compare exactly by identity; an empty argument list yields false.
     */
    public static boolean containsDefault(StoreType... types) {
        for (StoreType t: types) {
            if (t == DEFAULT) {
                return true;
            }
        }
        return false;
    }
    
    public static boolean supportsSearchHistory() {
        return true;
    }
    
    public static boolean usesExternalBrowser() {
        return false;
    }
    
    public static boolean supportsUpdates() {
        return true;
    }

    public static boolean supportsSync() {
        return true;
    }

    public static String getCustomHelpPage() {
        // GOOGLE_NODRM is listed, so with this DEFAULT the result is "apphelp".
        if (!containsDefault(GOOGLE, AMAZON, INSTITUTIONAL, SAMSUNG_NODRM, GOOGLE_NODRM, INSTITUTIONAL, APPSCLUB_NODRM)) {
            throw new InvalidParameterException("Custom help undefined for AppStore: " + DEFAULT);
        }
        return "apphelp";
    }
}
