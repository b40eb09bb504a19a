/*
 * Holds a list row's title, subtitle and type. toString gives the title, which ArrayAdapter shows
 * as the row's main text.
 */
package com.evrivo.oald.settings;

final class SettingItem {
    String subtitle;
    private String title;
    int type;

    public SettingItem(String title, String subtitle, int type) {
        this.title = title;
        this.subtitle = subtitle;
        this.type = type;
    }

    @Override
    public String toString() {
        return title;
    }
}
