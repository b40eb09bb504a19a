package com.evrivo.engine;

/**
 * Opens a dictionary file
 */
public interface DictionaryOpener {
    /**
     * NativeWordEngine implements this and passes both offsets to the native open.
     */
    public void open(String zip, long firstOffset, long secondOffset);
}
