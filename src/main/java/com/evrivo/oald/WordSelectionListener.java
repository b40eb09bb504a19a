/*
 * Callbacks for a word load: cancelled, failed, or a word item selected.
 */
package com.evrivo.oald;

import com.evrivo.core.WordItem;

public interface WordSelectionListener {
    void onLoadCancelled();

    void onLoadFailed();

    void onWordSelected(WordItem wordItem);
}
