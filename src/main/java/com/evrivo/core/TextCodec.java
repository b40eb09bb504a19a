/*
 * Converts byte arrays to single-line Base64 text and back, with NO_WRAP on both sides so no line
 * breaks are written or expected.
 */
package com.evrivo.core;

import android.util.Base64;

import java.io.IOException;

/**
 * Base64 text form of byte arrays, for storing them in preferences.
 */
public final class TextCodec {
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * Text that is not Base64 throws IOException.
     */
    public static byte[] decode(String text) throws IOException {
        try {
            return Base64.decode(text, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            // Wrapping in IOException gives callers one checked failure to handle.
            throw new IOException(e);
        }
    }
}
