package com.evrivo.core;

/**
 * Plays a base sound on the loader thread. position is the index returned by
 * soundPlayer.findPosition(). hasWord plays it.
 */
final class BaseSoundRunnable implements Runnable {
    private DictionaryManager manager;
    private int dictId;
    private int wordId;
    private int position;

    BaseSoundRunnable(DictionaryManager manager, int dictId, int wordId, int position) {
        this.manager = manager;
        this.dictId = dictId;
        this.wordId = wordId;
        this.position = position;
    }

    @Override
    public final void run() {
        manager.soundPlayer.hasWord(dictId, wordId, position);
    }
}
