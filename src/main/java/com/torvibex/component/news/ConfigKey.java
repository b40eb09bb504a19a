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
    LOCALE,
    /**
     * Base URL of the news server (news requests and push sign in/out).
     */
    NEWS_SERVER_URL,
    /**
     * Base URL of the banner server.
     */
    BANNER_SERVER_URL
}
