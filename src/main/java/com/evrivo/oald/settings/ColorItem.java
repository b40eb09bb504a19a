/*
 * Holds one color value that ColorAdapter paints as a row background.
 */
package com.evrivo.oald.settings;

final class ColorItem {
    int color;

    public ColorItem(int color) {
        this.color = color;
    }

    @Override
    public String toString() {
        return "";
    }
}
