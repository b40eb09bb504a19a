/*
 * Translates one word item on the loader thread after processWord has shown progress and selected
 * its dictionary.
 */
package com.evrivo.core;

final class WordUpdateRunnable implements Runnable {
    private DictionaryManager manager;
    private WordSearcher searcher;
    private WordItem item;

    WordUpdateRunnable(DictionaryManager manager, WordSearcher searcher, WordItem item) {
        this.manager = manager;
        this.searcher = searcher;
        this.item = item;
    }

    @Override
    public final void run() {
        synchronized (manager.sessionLock) {
            try {
                searcher.translateWord(item.getPosition());
            } catch (Exception e) {
                manager.getTranslateActivity().onTranslateFailed();
            }
        }
    }
}
