/*
 * Two font modes; the renderer adds a bundled font face only in MODE_CUSTOM_FONT.
 */
package com.evrivo.translation;

public enum FontMode {
    MODE_NORMAL,
    MODE_CUSTOM_FONT
}
