package com.evrivo.core.loadbase;

/**
 * State of one transfer attempt: the headers of the latest response and the byte counts behind the
 * progress reports.
 */
final class TransferState {

    //These fields store values gleaned from the most recent server response.

    /**
     * The Content-Disposition response header, if present.
     */
    public String mHeaderContentDisposition;

    /**
     * The Content-Length response header, if present.
     */
    public String mHeaderContentLength;

    /**
     * The Content-Location response header, if present.
     */
    public String mHeaderContentLocation;

    //These fields are used to determine an estimate of the download's progress throughout
    //execution.

    /**
     * The total number of bytes included in the download prior to the most recent server
     * communication.
     */
    public int mBytesSoFar = 0;

    /**
     * Whether the download attempt involves a download continuation after previously downloaded
     * material.
     */
    public boolean mContinuingDownload = false;

    //The following fields are required for maintaining a count of newly downloaded bytes per
    //notification attempt beyond what is reported by mBytesSoFar.

    /**
     * A running count of newly downloaded bytes.
     */
    public int mBytesNotified = 0;

    /**
     * The system time of the most recent notification.
     */
    public long mTimeLastNotification = 0;
}
