package com.torvibex.component.news;

/**
 * Localized news text
 */
public final class LocalizedText {

    /**
     * Fields start as empty strings, so getters return "" until set. locale is package-visible for
     * NewsArticle's map key.
     */
    private String summary = "";
    String locale = "";
    private String title = "";
    private String body = "";

    public final String getSummary() {
        return summary;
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

    public final void setSummary(String summary) {
        this.summary = summary;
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
