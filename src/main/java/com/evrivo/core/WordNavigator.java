/*
 * Wraps the primary WordSearcher of a DictionaryIndex and tracks which of two dictionary
 * directions is current. The index picks an entry of the dictionary list captured at construction,
 * switchDirection flips it between 0 and 1, and selectCurrentDictionary applies it to the
 * searcher.
 */
package com.evrivo.core;

import java.util.List;

/**
 * Provides access to the current dictionary and switches between its directions
 *
 */
public final class WordNavigator {
    private DictionaryIndex dictionaryIndex;
    private int index;
    private List indices;
    
    public WordNavigator(DictionaryIndex dictionaryIndex) {
        this.dictionaryIndex = dictionaryIndex;
        indices = dictionaryIndex.getDictionaryList();        
        index = 0;
    }
    
    public final boolean isAvailable() {
        return dictionaryIndex.getPrimarySearcher().hasMultipleDictionaries();
    }

    
    public final WordSearcher getDictionary() {
        return dictionaryIndex.getPrimarySearcher();
    }

    /**
     * Drops the results of the last search.
     */
    public final void clear() {
        getDictionary().reset();
    }
    
    public final void selectCurrentDictionary() {
        // The list must hold Integer ids and, after a switch, at least two entries.
        dictionaryIndex.getPrimarySearcher().selectDictionary((Integer) indices.get(index));
    }
    
    public final boolean switchDirection() {
        if (dictionaryIndex.getPrimarySearcher().dictionary.switchCurrentDirection()) {
            // The index flips only when the searcher's dictionary accepted the switch.
            if (index == 0) {
                index = 1;
            } else {
                index = 0;
            }
            return true;
        } else {
            return false;
        }
    }
}
