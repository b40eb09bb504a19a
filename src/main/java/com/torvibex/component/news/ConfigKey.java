package com.torvibex.component.news;

/**
 * Enum of the keys which need to access configuration
 */
public enum ConfigKey {

    HARDCODEDCONSTANTS_APPSTORE_BUILD_ADSMODIFICATIONNAME,
    PRODUCT_ID,
    ADS_NOTIFICATION_BANNER_TITLE,
    /**
     * Used by BannerStorage to select the banner source language.
     */
    LOCALE
}
