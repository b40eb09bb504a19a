/*
 * Abstract base for text processing that supplies shared helpers. A static method decodes
 * backslash-percent hex escapes, and a separator set built from two strings is used to test
 * characters and to strip them from a block's text. Subclasses provide the output, the busy state
 * and the start and stop lifecycle.
 */
package com.evrivo.translation.text;

import android.text.TextUtils;

import com.evrivo.translation.block.Block;

public abstract class TextProcessor {
    private String separators;

    public abstract TextProcessor openOutput();

    public abstract boolean isBusy();

    // Replaces every "\%XX" escape with the character whose hex code is XX
    public static String unescapePercent(String text) {
        // Each escape needs two hex digits after it; otherwise parseInt or substring throws.
        // Example: "a\%41b" becomes "aAb". Null or empty text is returned as is.
        if (!TextUtils.isEmpty(text)) {
            StringBuffer buffer = new StringBuffer(text);
            int start = buffer.indexOf("\\%");
            while (start != -1) {
                char unicode = (char) Integer.parseInt(buffer.substring(start + 2, start + 4), 16);
                buffer.delete(start, start + 4);
                buffer.insert(start, unicode);
                // The search resumes after the inserted character.
                start = buffer.indexOf("\\%", start + 1);
            }
            return buffer.toString();
        }
        return text;
    }

    public final void setSeparators(String letters, String digits) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(letters).append(digits);
        this.separators = buffer.toString();
    }

    /**
     * Returns false for every character until setSeparators has been called.
     */
    public final boolean isListedSeparator(char c) {
        return this.separators != null && this.separators.indexOf(c) >= 0;
    }

    public abstract void init();

    public abstract String readText();

    public abstract void start();

    public abstract void stop();

    public final String stripSeparators(Block block) {
        StringBuilder result = new StringBuilder(block.text);
        int i = 0;
        // The index advances only when nothing was deleted, so a run of adjacent separators is
        // removed in full.
        while (i < result.length()) {
            if (isListedSeparator(result.charAt(i))) {
                result.deleteCharAt(i);
            } else {
                i++;
            }
        }
        return result.toString();
    }
}
