/*
 * Declares native methods that open a source by path, key and directory, look up words, and read
 * or write sound data.
 */
package com.evrivo.sound.jni;

public class Native {

    private long  corePtr  = 0;
    private long  soundPtr = 0;

    public native int open(String path, String key, String dirPath);

    public native void close();

    public native int findWord(String word);

    public native Object getSoundInfo(int id, int format);

    public native int writeWord(int fd, String word);
}
