/*
 * Mutable state of one run, passed between threads. The service and its run loop lock on the
 * object itself when they touch mControl, mStatus, mNumFailed and finished. total is fixed at
 * construction. current is rebuilt on each update from completedBytes plus the bytes of the file
 * in progress.
 */
package com.evrivo.core.loadbase;

import java.util.List;

/**
 * State of one download run, shared by the download thread, the notifier and the service.
 * Status codes: 13 running, 200 or 416 done, 1 file error, 2 server error, 3 no network, 4 retry
 * later, 5 too many redirects, 9 paused by the owner, 10 cancelled, 11 unknown error, other values
 * are HTTP codes.
 */
final class DownloadProgress {
    /**
     * Files to download, in order.
     */
    List dataList;
    String name;
    /**
     * Bytes of all files.
     */
    long total;
    /**
     * Bytes received so far, over all files.
     */
    long current;
    /**
     * Bytes of the files already finished; updateProgress adds the current file's count to it.
     */
    long completedBytes;
    /**
     * Length of the current file as the server reported it, -1 while unknown.
     */
    long mTotalBytes = -1;
    String mUri;
    boolean running;
    boolean validCrc = true;
    int mStatus = 13;
    /**
     * 1 asks the thread to stop.
     */
    int mControl;
    int mNumFailed;
    String mErrorMessage;
    /**
     * Set once the outcome has been reported; the run is then over.
     */
    boolean finished;

    private BaseLoaderService owner;
    private NetworkMonitor networkMonitor;

    DownloadProgress(BaseLoaderService owner, NetworkMonitor networkMonitor, List dataList) {
        this.owner = owner;
        this.networkMonitor = networkMonitor;
        this.dataList = dataList;
        for (Object data : dataList) {
            // The list must hold DownloadData; each entry's mTotalLength adds to total.
            total += ((DownloadData) data).mTotalLength;
        }
    }

    void updateProgress(int bytesSoFar) {
        // Example: finished files of 3000 bytes in all plus 500 bytes into the next give current
        // 3500.
        current = completedBytes + bytesSoFar;
        owner.onProgress(this);
    }

    /**
     * 1 when a network is active, 2 when there is none.
     */
    int getNetworkStatus() {
        return networkMonitor.getActiveNetworkType() != null ? 1 : 2;
    }

    void onDownloadFinished() {
        owner.onDownloadFinished(this);
    }
}
