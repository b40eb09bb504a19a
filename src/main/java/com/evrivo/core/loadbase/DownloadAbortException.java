package com.evrivo.core.loadbase;

/**
 * Signals that the download was aborted.
 */
final class DownloadAbortException extends Throwable {
    /**
     * The constructor is private, so no code outside this class can create one.
     */
    private DownloadAbortException() {
    }
}
