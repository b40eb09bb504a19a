/*
 * Immutable key-value pair used as a Map.Entry; FileCache keeps its last-read bytes in one.
 */
package com.torvibex.component.news;

import java.util.Map;

/**
 * A simple implementation of the Map.Entry interface
 */
public final class SimpleEntry implements Map.Entry {

    private final Object key;
    private final Object value;

    public SimpleEntry(Object key, Object value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public final Object getKey() {
        return key;
    }

    @Override
    public final Object getValue() {
        return value;
    }

    /**
     * Always throws, since both fields are final and the pair can't change.
     */
    @Override
    public final Object setValue(Object o) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
