package com.evrivo.core.loadbase;

/**
 * Class contain current progress of base download.
 */
final class ProgressState {
    /**
     * Current size in bytes of downloaded content.
     */
    long progress = 0;
    /**
     * Full size in bytes of all files which will be downloaded.
     */
    long total = 0;

    /**
     * Number of updates.
     */
    int updateCount = 0;
    /**
     * Message slots; only ever cleared.
     */
    String[] messages = new String[2];
}
