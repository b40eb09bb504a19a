/*
 * Wraps the image URL chosen by AdItem.getBannerSource; only this package can create one.
 */
package com.torvibex.component.news;

import java.net.URL;

/**
 * The image of an ad for one locale
 */
public final class BannerSource {

    private final URL url;

    BannerSource(final URL url) {
        this.url = url;
    }

    public final URL getURL() {
        return url;
    }
}
