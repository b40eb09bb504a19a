package com.evrivo.engine;

/**
 * Opens a dictionary file
 */
public interface DictionaryOpener {
    /**
     * NativeWordEngine implements this and passes the start and length to the native open.
     */
    public void open(String path, long start, long length);
}
