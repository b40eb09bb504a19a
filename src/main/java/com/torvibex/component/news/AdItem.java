/*
 * Holds one ad with an image map keyed by lower-case locale. putLocalizedUrl and getBannerSource
 * both lower-case with the English locale, so "EN" and "en" reach the same entry. compareTo needs
 * startDate set on both ads.
 */
package com.torvibex.component.news;

import java.io.Serializable;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Advertising banner as the banner server describes it: its dates, the link it opens and one image
 * URL per locale. Serializable, so BannerStorage can keep the last ad in preferences.
 */
public final class AdItem implements Serializable, Comparable<AdItem> {

    private int id;
    private Date startDate;
    private Date finishDate;
    private URL url;
    /**
     * A HashMap, so the last fallback in getBannerSource takes whichever entry iteration yields
     * first.
     */
    private final HashMap localizedUrls = new HashMap();

    /**
     * Ads sort by start date, then by id; an equal ad is a duplicate.
     */
    public final int compareTo(final AdItem other) {
        // A null startDate on either ad throws NullPointerException.
        final int result = startDate.compareTo(other.startDate);
        // Example: with equal start dates, ids 3 and 7 give a negative result, so id 3 sorts
        // first.
        return result != 0 ? result : Integer.valueOf(id).compareTo(Integer.valueOf(other.id));
    }

    /**
     * Lookup falls back from the requested locale (case-insensitive) to "en", then to any stored
     * image. It returns null only when nothing is stored.
     */
    public final BannerSource getBannerSource(final String locale) {
        // Example: "DE" with only "en" and "fr" stored misses here and then gets the "en" image.
        URL image = (URL) localizedUrls.get(locale.toLowerCase(Locale.ENGLISH));
        if (image == null) {
            image = (URL) localizedUrls.get(Locale.ENGLISH.getLanguage());
        }
        if (image == null && !localizedUrls.isEmpty()) {
            image = (URL) localizedUrls.values().iterator().next();
        }
        return image != null ? new BannerSource(image) : null;
    }

    public final Date getEndDate() {
        return finishDate;
    }

    public final int getId() {
        return id;
    }

    public final Date getStartDate() {
        return startDate;
    }

    public final URL getUrl() {
        return url;
    }

    public final void putLocalizedUrl(final String locale, final URL imageUrl) {
        localizedUrls.put(locale.toLowerCase(Locale.ENGLISH), imageUrl);
    }

    public final void setFinishDate(final Date finishDate) {
        this.finishDate = finishDate;
    }

    public final void setId(final int id) {
        this.id = id;
    }

    public final void setStartDate(final Date startDate) {
        this.startDate = startDate;
    }

    public final void setUrl(final URL url) {
        this.url = url;
    }
}
