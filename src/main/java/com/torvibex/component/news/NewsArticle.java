/*
 * Groups the localized texts of one news item under a date and an id, keys them by lower-cased
 * locale, and picks one text for a requested locale with fallbacks.
 */
package com.torvibex.component.news;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * News article
 */
public final class NewsArticle {

    private Date date;
    private int id;
    private Map localized = new HashMap();
    private final Locale defaultLocale = Locale.ENGLISH;

    public final void addLocalized(LocalizedText localizedText) {
        // Lower-cases with the English locale so keys match the way getLocalized lower-cases its
        // argument; a second text with the same locale replaces the first.
        localized.put(localizedText.locale.toLowerCase(Locale.ENGLISH), localizedText);
    }

    public final Collection getLocales() {
        return localized.keySet();
    }

    public final Date getDate() {
        return date;
    }

    public final int getId() {
        return id;
    }

    public final LocalizedText getLocalized(final String locale) {
        // If there is no exact match, it falls back to the "en" entry, then to whichever entry the
        // HashMap yields first; it returns null only when no text was added, and a null locale
        // throws.
        LocalizedText lt = (LocalizedText) localized.get(locale.toLowerCase(Locale.ENGLISH));
        if (null == lt) {
            lt = (LocalizedText) localized.get(defaultLocale.getLanguage());
        }
        if (null == lt && !localized.isEmpty()) {
            lt = (LocalizedText) localized.values().iterator().next();
        }
        return lt;
    }

    public final void setDate(Date date) {
        this.date = date;
    }

    public final void setId(int id) {
        this.id = id;
    }
}
