package com.torvibex.component.news;

import java.net.URL;

/**
 * The image banner of advertising
 */
public final class BannerImage {
    /**
     * The banner id
     */
    public final int id;

    /** 
     * The banner url
     */
    public final  URL url;
    /** 
     * The banner picture
     */
    public final  byte[] imageBytes;

    /**
     * The constructor.
     *
     * @param id    the banner id
     * @param url   the banner url
     * @param imageBytes image as byte array
     */
    BannerImage(final int id, final URL url, final byte[] imageBytes) {
        this.id = id;
        this.url = url;
        this.imageBytes = imageBytes;
    }
}
