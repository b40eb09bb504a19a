package com.evrivo.core;

import java.util.List;

/**
 * Provides access to the current dictionary and switches between its directions
 *
 */
public final class WordNavigator {
    private DictionaryIndex engine;
    private int index;
    /**
     * Holds Integer dictionary ids; index only ever takes the values 0 and 1.
     */
    private List indices;
    
    public WordNavigator(DictionaryIndex e) {
        engine = e;
        indices = engine.getDictionaryList();        
        index = 0;
    }
    
    public final boolean isAvailable() {
        return engine.getPrimarySearcher().hasMultipleDictionaries();
    }

    
    public final WordSearcher getDictionary() {
        return engine.getPrimarySearcher();
    }

    /**
     * Drops the results of the last search.
     */
    public final void clear() {
        getDictionary().reset();
    }
    
    public final void selectCurrentDictionary() {
        engine.getPrimarySearcher().selectDictionary((Integer) indices.get(index));
    }
    
    /**
     * Flips index only when the searcher really switched direction, so the list must hold at least
     * two entries; returns whether it switched.
     */
    public final boolean switchDirection() {
        if (engine.getPrimarySearcher().dictionary.switchCurrentDirection()) {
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
