/*
 * Mutable holder that pairs a TruncatingRenderer with a WordItem; both fields start null.
 */
package com.evrivo.core.remote;

import com.evrivo.core.WordItem;
import com.evrivo.translation.formatter.TruncatingRenderer;

/**
 * Holder for translation data
 * 
 */
final class TranslationHolder {
    TruncatingRenderer translation;
    WordItem wordItem;

    TranslationHolder() {
    }
}
