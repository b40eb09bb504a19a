/*
 * Keeps a serializable history of WordItems with the newest entry at index 0. Each method holds
 * the list's own lock, so multi-step operations such as check-then-insert run atomically.
 */
package com.evrivo.core;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps word history
 *
 */

public final class WordHistory implements Serializable {

    private static final long serialVersionUID = 1L;
    private List items;
    
    public WordHistory() {
        items = Collections.synchronizedList(new ArrayList());
    }

    /**
     * Removes first n items from history
     * 
     * @param count items count
     */
    public final void removeFirst(int count) {
        synchronized (items) {
            // Clamps the count: with 3 items and count 5, three are removed; zero or negative
            // counts remove nothing.
            int size = Math.min(count, items.size());
            for (int i = 0; i < size; i++) {
                items.remove(0);
            }
        }
    }
    
    public final WordItem getItem(int position) {
        synchronized (items) {
            return (WordItem) items.get(position);
        }
    }
    
    public final void clear() {
        synchronized (items) {
            items.clear();
        }
    }
    
    /**
     * Adds item to history
     * 
     * @param word item to add
     */
    public final void pushRecent(WordItem word) {
        synchronized (items) {
            // The push is skipped when the word equals the current newest entry, so repeating a
            // lookup adds no consecutive duplicate. A new WordItem with compound cleared is stored
            // rather than the passed object.
            if (items.size() <= 0 || !((WordItem) items.get(0)).equals(word)) {
                WordItem item = new WordItem(word);
                item.setCompound(false);
                items.add(0, item);
            }
        }
    }
    
    /**
     * Returns record count 
     */
    public final int getSize() {
        synchronized (items) {
            return items.size();
        }
    }
    
}
