/*
 * Collects appended values as text in one growing builder, which getText returns directly.
 */
package com.evrivo.translation;

public final class TextAccumulator {
    private StringBuilder buffer = new StringBuilder();

    public final void append(Object text) {
        buffer.append(text);
    }

    public final CharSequence getText() {
        return buffer;
    }
}
