/*
 * Plays one sound through a searcher on the loader thread, queued by DictionaryManager.queueSpeex.
 */
package com.evrivo.core;

final class SpeexBufferRunnable implements Runnable {
    private WordSearcher searcher;
    private byte[] speex;
    private int soundIndex;
    private int volumeLevel;

    SpeexBufferRunnable(WordSearcher searcher, byte[] soundStream, int soundIndex, int volumeLevel) {
        this.searcher = searcher;
        this.speex = soundStream;
        this.soundIndex = soundIndex;
        this.volumeLevel = volumeLevel;
    }

    @Override
    public final void run() {
        // Holding the searcher lock keeps buffer loading and playback together; a null buffer, as
        // from queueSound, plays the sound at soundIndex without loading new data.
        synchronized (searcher) {
            if (speex != null) {
                searcher.dictionary.setSpeexBuffer(speex, speex.length);
            }
            searcher.playSoundAt(soundIndex, volumeLevel);
        }
    }
}
