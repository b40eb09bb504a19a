/*
 * Mutable pair of strings created through of(); of() overwrites both empty defaults, so any null
 * passed in is kept as is.
 */
package com.evrivo.core.remote;

/**
 * Simple struct like object
 * 
 */
final class StringPair {
    String key, value;

    private StringPair() {
        key = value = "";
    }

    /**
     * Factory method
     * 
     * @return pair
     */
    static StringPair of(final String key, final String value) {
        final StringPair pair = new StringPair();
        pair.key = key;
        pair.value = value;
        return pair;
    }
}
