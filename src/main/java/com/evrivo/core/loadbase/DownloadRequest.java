package com.evrivo.core.loadbase;

import java.io.FileOutputStream;

final class DownloadRequest {
    /**
     * Number of redirections for current chain of redirects.
     */
    public int mRedirectCount = 0;
    /**
     * Url of file for downloading.
     */
    public String mRequestUri;
    /**
     * File name of temp file to receive data.
     */
    public String mFilename;
    /**
     * Output stream to file.
     */
    public FileOutputStream mStream;
    /**
     * Path to the final file from which it can be opened.
     */
    public String savePath;
    /**
     * Type of database file for downloading.
     */
    public BaseType fileType;
    /**
     * Delay before retrying the request.
     */
    public int mRetryAfter = 0;

    /**
     * Copies the url, the temp file name, the final path and the type. mStream stays null and the
     * counters stay at zero until set elsewhere.
     */
    public DownloadRequest(DownloadData downData) {
        mRequestUri = downData.url;
        mFilename = downData.mFileName;
        savePath = downData.filePath;
        fileType = downData.type;
    }
}
