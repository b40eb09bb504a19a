/*
 * Progress formatter that applies no formatting: what format receives is what it returns.
 */
package com.evrivo.core;

import com.torvibex.exfiles.ProgressFormatter;

/**
 * Returns the progress text unchanged, the same object, not a copy.
 */
final class PassThroughFormatter implements ProgressFormatter {
    @Override
    public final CharSequence format(CharSequence input) {
        return input;
    }
}
