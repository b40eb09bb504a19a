/*
 * Holds one language version of a news item's title and body, with plain getters and setters;
 * every field starts as an empty string instead of null.
 */
package com.torvibex.component.news;

/**
 * Localized news text
 */
public final class LocalizedText {

    private String language = "";
    /**
     * Left package-private, unlike the other fields, so NewsArticle can read it directly when
     * building its map key.
     */
    String locale = "";
    private String title = "";
    private String body = "";

    public final String getLanguage() {
        return language;
    }

    public final String getBody() {
        return body;
    }

    public final String getLocale() {
        return locale;
    }

    public final String getTitle() {
        return title;
    }

    public final void setLanguage(String language) {
        this.language = language;
    }

    public final void setLocale(String locale) {
        this.locale = locale;
    }

    public final void setBody(String body) {
        this.body = body;
    }

    public final void setTitle(String title) {
        this.title = title;
    }
}
