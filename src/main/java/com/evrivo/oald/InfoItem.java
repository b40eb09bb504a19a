/*
 * Row model for the information menu that pairs the shown text with a page type.
 */
package com.evrivo.oald;

/**
 * Row of the information menu. type picks the page: 0 about, 1 custom help, 2 news, 3 how-to.
 */
class InfoItem {
    private final String title;
    final int type;

    InfoItem(String title) {
        // A title alone gives type 1, the custom help page.
        this(title, 1);
    }

    InfoItem(String title, int type) {
        this.title = title;
        this.type = type;
    }

    /**
     * The list adapter shows this text.
     */
    @Override
    public String toString() {
        return title;
    }
}
