package com.evrivo.core.loadbase;

/**
 * Signals that the download was aborted.
 */
final class DownloadAbortException extends Throwable {
    DownloadAbortException() {
    }
}
