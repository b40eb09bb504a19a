/*
 * Downloads every entry of a shared DownloadProgress list over HTTP on a background thread under a
 * partial wake lock, writing each body to req.mFilename and then renaming it to req.savePath.
 * Entries whose savePath already exists are skipped and counted as completed. Each entry is
 * requested in a loop that resumes non-empty partial files with a Range header and follows
 * redirects by throwing RedirectException back to the loop top. Any failure is raised as
 * HttpStatusException carrying a status code, which abandons the rest of the list. run then
 * publishes mStatus, mErrorMessage and validCrc on downloadState, whose monitor also guards the
 * pause flag mControl.
 */
package com.evrivo.core.loadbase;

import android.content.Context;
import android.net.NetworkInfo;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import com.oxford.oald.common.gp.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

/**
 * Runs one pass over downloadState.dataList. Progress, totals and the final result are written
 * into that shared object rather than returned, so the owner reads them there once running goes
 * back to false.
 */
public final class DownloadThread extends Thread {
    /**
     * Used in milliseconds for both the socket read timeout and the connection timeout of the HTTP
     * client.
     */
    private static final int DEFAULT_TIMEOUT = 15000;
    private static final int MAX_REDIRECTS = 5;
    /**
     * Compared with downloadState.mNumFailed, which this class reads but never changes. Below it,
     * failures map to the retryable status 4 and a 503 is honoured as retry-later.
     */
    private static final int MAX_RETRIES = 3;
    /**
     * Progress is pushed only when more than this many bytes and more than MIN_PROGRESS_TIME
     * milliseconds have passed since the last push, unless forced.
     */
    private static final int MIN_PROGRESS_STEP = 4096;
    private static final long MIN_PROGRESS_TIME = 1500;
    private Context mContext;
    private NetworkMonitor networkMonitor;
    private DownloadProgress downloadState;
    /**
     * Created anew at the start of run, so transferBody and the checksum calls depend on run
     * having started.
     */
    private DownloadChecksum checksum;

    /**
     * Only stores the collaborators. No network or file work happens until the thread is started.
     */
    public DownloadThread(Context context, NetworkMonitor monitor, DownloadProgress state) {
        super("DownloadThread");
        mContext = context;
        networkMonitor = monitor;
        downloadState = state;
    }

    /**
     * Returns the byte count from the stream, or -1 at end of stream. An IOException is rethrown
     * with the connectivity-dependent status from getFailureStatus.
     */
    private int readBytes(byte[] buffer, InputStream stream) throws HttpStatusException {
        try {
            return stream.read(buffer);
        } catch (IOException ex) {
            throw new HttpStatusException(getFailureStatus(), ex.getMessage(), ex);
        }
    }

    private InputStream getResponseStream(HttpResponse response) throws HttpStatusException {
        try {
            return response.getEntity().getContent();
        } catch (IOException ex) {
            throw new HttpStatusException(getFailureStatus(), ex.getMessage(), ex);
        }
    }

    /**
     * IllegalArgumentException from execute becomes status 2. I/O failures become 4, 2 or 3
     * depending on the network and the retry count.
     */
    private HttpResponse executeRequest(HttpClient client, HttpGet request) throws HttpStatusException {
        HttpResponse response;
        try {
            response = client.execute(request);
        } catch (IllegalArgumentException e) {
            throw new HttpStatusException(2, e.getMessage(), e);
        } catch (IOException e) {
            throw new HttpStatusException(getFailureStatus(), e.getMessage(), e);
        }
        return response;
    }

    /**
     * Nulls the field after closing so that later code reopens a new stream instead of writing to
     * a closed one. Close errors are swallowed because this also runs on cleanup paths.
     */
    private static void closeTarget(DownloadRequest req) {
        try {
            if (req.mStream != null) {
                req.mStream.close();
                req.mStream = null;
            }
        } catch (IOException ignoredException) {
        }
    }

    /**
     * Copies the body into the target file until end of stream. If a length is known when the
     * stream ends, the byte count must match it. For example, an expected "1000" with only 900
     * bytes read throws the failure status. A length beyond int range makes parseInt throw
     * NumberFormatException, which run reports as status 11.
     */
    private void transferBody(DownloadRequest req, TransferState info, byte[] buffer, InputStream input) throws HttpStatusException {
        while (true) {
            int bytesRead = readBytes(buffer, input);
            if (bytesRead == -1) { // end of stream
                if (info.mHeaderContentLength != null
                        && info.mBytesSoFar != Integer.parseInt(info.mHeaderContentLength)) {
                    throw new HttpStatusException(getFailureStatus(), "closed socket before end of file");
                }
                break;
            }
            try {
                // Opens lazily in append mode, so a stream closed earlier is reopened without
                // truncating the bytes already on disk.
                if (req.mStream == null) {
                    req.mStream = new FileOutputStream(req.mFilename, true);
                }
                req.mStream.write(buffer, 0, bytesRead);
            } catch (IOException ex) {
                throw new HttpStatusException(1, ex.getMessage(), ex);
            }
            // MORPHO files are never fed to the checksum, matching run, which skips their key
            // setup and CRC check.
            if(req.fileType != BaseType.MORPHO){
                checksum.processChunk(buffer, bytesRead);
            }
            info.mBytesSoFar += bytesRead;
            reportProgress(false, info);
            // Check if the download was interrupted.
            synchronized (downloadState) {
                if (downloadState.mControl == 1) {
                    reportProgress(true, info);
                    throw new HttpStatusException(9, "download paused by owner");
                }
            }
            // Cancellation is read outside the lock and checked after each chunk, so a cancel
            // takes effect within one buffer of data.
            if (downloadState.mStatus == 10) {
                throw new HttpStatusException(10, "download canceled");
            }
        }
    }

    /**
     * && binds tighter than ||, so it fires when forced or when both thresholds are exceeded. For
     * example, 5000 new bytes after 2000 ms fires, but 5000 bytes after 1000 ms does not. Forced
     * pushes set current directly as completedBytes plus bytes of this file.
     */
    private void reportProgress(boolean force,
            TransferState info) {
        long now = System.currentTimeMillis();
        if (force
                || (info.mBytesSoFar - info.mBytesNotified) > MIN_PROGRESS_STEP
                && (now - info.mTimeLastNotification) > MIN_PROGRESS_TIME) {
            if (force) {
                downloadState.current = downloadState.completedBytes + info.mBytesSoFar;
            } else {
                downloadState.updateProgress(info.mBytesSoFar);
            }
            info.mBytesNotified = info.mBytesSoFar;
            info.mTimeLastNotification = now;
        }
    }

    /**
     * Maps a final status to a localized message. Statuses 2 and 4 pick the server message only
     * while the network reports CONNECTED, and the network message otherwise. Status 3 always
     * gives the network message, 1 the file I/O message, and any other value the server message.
     */
    private String getErrorMessage(int errorCode) {
        int errorStringId;
        switch (errorCode) {
            case 1:
                errorStringId = R.string.download_base_error_file_io;
                break;
            case 2:
            case 4:
                NetworkInfo.State state = networkMonitor.getNetworkState();
                if (state != null && state == NetworkInfo.State.CONNECTED) {
                    errorStringId = R.string.download_base_error_server;
                } else {
                    errorStringId = R.string.download_base_error_network;
                }
                break;
            case 3:
                errorStringId = R.string.download_base_error_network;
                break;
            case 5:
            case 6:
            case 8:
            case 11:
                errorStringId = R.string.download_base_error_server;
                break;
            default:
                errorStringId = R.string.download_base_error_server;
        }

        return mContext.getString(errorStringId);
    }

    /**
     * Returns 3 when there is no active network. With a network it returns 4 while fewer than
     * MAX_RETRIES failures are recorded, else 2. For example, mNumFailed 3 gives 2.
     */
    private int getFailureStatus() {
        if (networkMonitor.getActiveNetworkType() != null)
            return downloadState.mNumFailed < MAX_RETRIES ? 4 : 2;
        return 3;
    }

    /**
     * Passes only when getNetworkStatus returns 1. The values 3 and 4 throw the retryable status
     * 4, and any other value throws 3.
     */
    private void checkConnection() throws HttpStatusException {
        final int connectionType = downloadState.getNetworkStatus();
        if (connectionType != 1) {
            final int status = connectionType == 3 ||
                connectionType == 4 ? 4 : 3;
            throw new HttpStatusException(status, "no network connection available");
        }
    }

    @Override
    public final void run() {
        // Lowers the thread's scheduling priority so the transfer competes less with foreground
        // work.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        List<DownloadData> downloadList = downloadState.dataList;
        PowerManager.WakeLock wakeLock = null;
        DownloadRequest req = null;
        downloadState.running = true;
        checksum = new DownloadChecksum();
        boolean succeeded = true;
        // Stays 11 unless the loop completes or an HttpStatusException supplies its own status, so
        // unexpected exits report a generic failure.
        int finalStatus = 11;
        try {
            PowerManager pm = (PowerManager)mContext.getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running while the screen is off. It is released in
            // the finally block on every exit path.
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Oald");
            wakeLock.acquire();

            HttpClient client = new DefaultHttpClient();
            HttpConnectionParams.setSoTimeout(client.getParams(), DEFAULT_TIMEOUT);
            HttpConnectionParams.setConnectionTimeout(client.getParams(), DEFAULT_TIMEOUT);
            for (DownloadData downloadData : downloadList) {
                req = new DownloadRequest(downloadData);
                // mUri stays the entry's original URL for the whole entry, so relative redirect
                // locations are resolved against it, not against the latest redirect target.
                downloadState.mUri = downloadData.url;
                long sizeByte = downloadData.mTotalLength;
                if (downloadData.type != BaseType.MORPHO)
                    DownloadChecksum.initKeys(downloadData.id);
                // An existing final file counts as done, and its declared length is added so
                // overall progress still reaches the total.
                if (new File(req.savePath).exists()) {
                    downloadState.completedBytes += sizeByte;
                    continue;
                }

                boolean finishedDownloading = false;
                byte[] transferBuffer;
                // Each attempt builds a fresh request, TransferState and buffer. mRequestUri and
                // mRedirectCount live on req, so they carry across redirect iterations for this
                // entry.
                while (!finishedDownloading) {
                    HttpGet request = new HttpGet(req.mRequestUri);
                    try {
                        TransferState info = new TransferState();
                        transferBuffer = new byte[8192];
                        if (!TextUtils.isEmpty(req.mFilename)) {
                            File file = new File(req.mFilename);
                            // An empty leftover file is deleted and the checksum state cleared,
                            // giving a fresh download. A non-empty one is reopened for appending,
                            // and its length becomes the resume offset.
                            if (file.exists()) {
                                long fileLength = file.length();
                                checksum.loadOrClearProgress(mContext, fileLength == 0);
                                if (fileLength == 0) {
                                    file.delete();
                                } else {
                                    try {
                                        closeTarget(req);
                                        req.mStream = new FileOutputStream(req.mFilename, true);
                                        // The cast truncates lengths above int range. The int
                                        // offset also feeds the Range header.
                                        info.mBytesSoFar = (int) fileLength;
                                        // -1 means no total is known yet. Otherwise the stored
                                        // total becomes the expected length checked at end of
                                        // stream.
                                        if (downloadState.mTotalBytes != -1) {
                                            info.mHeaderContentLength =
                                                    Long.toString(downloadState.mTotalBytes);
                                        }
                                        info.mContinuingDownload = true;
                                    } catch (FileNotFoundException exc) {
                                        // Failure to reopen the partial file is reported as status
                                        // 1, the same code used for write failures.
                                        throw new HttpStatusException(1,
                                                exc.getMessage(), exc);
                                    }
                                }
                            } else {
                                checksum.loadOrClearProgress(mContext, true);
                            }
                        }
                        request.addHeader("User-Agent", com.android.vending.expansion.zipfile.a
                                .getUserAgentHeaderValue(mContext));
                        if (info.mContinuingDownload) {
                            request.addHeader("Range",
                                    com.android.vending.expansion.zipfile.a
                                    .getRangeHeaderValue(info.mBytesSoFar));
                        }
                        // Checked before every request, so losing connectivity between attempts
                        // fails fast with status 3 or 4 instead of waiting on a timeout.
                        checkConnection();
                        HttpResponse response = executeRequest(client, request);
                        int statusCode = response.getStatusLine().getStatusCode();
                        // Only honoured while retries remain. Otherwise the 503 falls through to
                        // the error branch, and 503 itself becomes the final status.
                        if (statusCode == HttpStatus.SC_SERVICE_UNAVAILABLE
                                && downloadState.mNumFailed < MAX_RETRIES) {
                            Log.v("Oald", "got HTTP response code 503");
                            Header header = response.getFirstHeader("Retry-After");
                            if (header != null) {
                                try {
                                    Log.v("Oald", "Retry-After :" + header.getValue());
                                    // Retry-After seconds are clamped to 30..86400, a random 0..30
                                    // is added, and the result is converted to milliseconds. For
                                    // example, "10" becomes 30, then 30+12=42, then 42000. A
                                    // negative value becomes 0 with no jitter, and a non-numeric
                                    // one leaves mRetryAfter unchanged.
                                    req.mRetryAfter = Integer.parseInt(header.getValue());
                                    if (req.mRetryAfter < 0) {
                                        req.mRetryAfter = 0;
                                    } else {
                                        if (req.mRetryAfter < 30) {
                                            req.mRetryAfter = 30;
                                        } else if (req.mRetryAfter > 86400) {
                                            req.mRetryAfter = 86400;
                                        }
                                        req.mRetryAfter += BaseLoaderService.sRandom.nextInt(31);
                                        req.mRetryAfter *= 1000;
                                    }
                                } catch (NumberFormatException ex) {
                                    // ignore a malformed Retry-After value
                                }
                            }
                            throw new HttpStatusException(4,
                                    "got 503 Service Unavailable, will retry later");
                        }
                        if (statusCode == HttpStatus.SC_MOVED_PERMANENTLY
                                || statusCode == HttpStatus.SC_MOVED_TEMPORARILY
                                || statusCode == HttpStatus.SC_SEE_OTHER
                                || statusCode == HttpStatus.SC_TEMPORARY_REDIRECT) {
                            Log.v("Oald", "got HTTP redirect " + statusCode);
                            // The count is checked before following, so at most MAX_REDIRECTS
                            // redirects are followed per entry, and the next one fails with status
                            // 5.
                            if (req.mRedirectCount >= MAX_REDIRECTS) {
                                throw new HttpStatusException(5,
                                        "too many redirects");
                            }
                            Header header = response.getFirstHeader("Location");
                            // A redirect without Location is not followed. Its 3xx code then lands
                            // in the error branch as status 6.
                            if (header != null) {
                                Log.v("Oald", "Location :" + header.getValue());
                                String newUri;
                                try {
                                    newUri = new URI(downloadState.mUri).resolve(
                                            new URI(header.getValue())).toString();
                                } catch (URISyntaxException ex) {
                                    throw new HttpStatusException(2,
                                            "Couldn't resolve redirect URI");
                                }
                                ++req.mRedirectCount;
                                req.mRequestUri = newUri;
                                // Thrown only to leave the try so the finally aborts this request.
                                // The catch below then lets the while loop retry with the new URI.
                                throw new RedirectException();
                            }
                        }
                        // A resumed request must answer 206 and a fresh one 200. A plain 200 to a
                        // Range request is reported as status 7 below.
                        if (statusCode == (info.mContinuingDownload ? HttpStatus.SC_PARTIAL_CONTENT
                                : HttpStatus.SC_OK)) {
                            Header header = response
                                    .getFirstHeader("Content-Disposition");
                            if (header != null) {
                                info.mHeaderContentDisposition = header.getValue();
                            }
                            header = response.getFirstHeader("Content-Location");
                            if (header != null) {
                                info.mHeaderContentLocation = header.getValue();
                            }

                            String headerTransferEncoding = null;
                            header = response.getFirstHeader("Transfer-Encoding");
                            if (header != null) {
                                headerTransferEncoding = header.getValue();
                            }
                            // Content-Length is trusted only when no Transfer-Encoding header is
                            // present. When resuming, the full size is remaining plus already
                            // written. For example, 4000 bytes on disk and a Content-Length of
                            // 6000 give "10000", which is also saved as mTotalBytes for a later
                            // resume.
                            if (headerTransferEncoding == null) {
                                header = response.getFirstHeader("Content-Length");
                                if (header != null) {
                                    if (info.mContinuingDownload) {
                                        info.mHeaderContentLength = String.valueOf(Long.parseLong(header.getValue()) + info.mBytesSoFar);
                                    } else {
                                        info.mHeaderContentLength = header.getValue();
                                    }
                                    downloadState.mTotalBytes = Long.parseLong(info.mHeaderContentLength);
                                }
                            }
                            Log.v("Oald", "Content-Disposition: " +
                                    info.mHeaderContentDisposition);
                            Log.v("Oald", "Content-Length: " +
                                    info.mHeaderContentLength);
                            Log.v("Oald", "Content-Location: " +
                                    info.mHeaderContentLocation);
                            Log.v("Oald", "Transfer-Encoding: " +
                                    headerTransferEncoding);

                            // A download needs either a known length or chunked encoding. Without
                            // either there is no way to detect a truncated body, so the entry
                            // fails with status 2.
                            boolean lengthMissing = (info.mHeaderContentLength == null)
                                    && (headerTransferEncoding == null || !headerTransferEncoding
                                    .equalsIgnoreCase("chunked"));
                            if (lengthMissing) {
                                throw new HttpStatusException(2,
                                        "can't know size of download, giving up");
                            }

                            if (!info.mContinuingDownload) {
                                try {
                                    // Without the append flag this truncates any existing file, so
                                    // a fresh 200 response starts from byte zero.
                                    req.mStream = new FileOutputStream(req.mFilename);
                                } catch (FileNotFoundException exc) {
                                    throw new HttpStatusException(1,
                                                exc.getMessage(), exc);
                                }
                                Log.v("Oald", "writing " + downloadState.mUri + " to "
                                        + req.mFilename);
                                checkConnection();
                            }

                            InputStream entityStream = getResponseStream(response);
                            transferBody(req, info, transferBuffer, entityStream);
                            // Reached only after transferBody read to end of stream without
                            // throwing. Any HttpStatusException instead propagates out of both
                            // loops to run's catch.
                            finishedDownloading = true;
                        } else {
                            int errorStatus;
                            if ((statusCode >= 300) && (statusCode < 400)) {
                                errorStatus = 6;
                            } else if (info.mContinuingDownload
                                    && statusCode == HttpStatus.SC_OK) {
                                errorStatus = 7;
                            } else {
                                errorStatus = statusCode;
                            }
                            throw new HttpStatusException(errorStatus,
                                    "http error " + statusCode);
                        }
                    } catch (RedirectException ignored) {
                        // redirected: request again with the new URI
                    } finally {
                        // Runs after success, redirect and failure alike, releasing the connection
                        // before the next request on the shared client.
                        request.abort();
                    }
                }

                FileOutputStream syncStream = null;
                try {
                    // A separate append-mode stream is opened only to flush the file's data to the
                    // device. Failures here are logged and do not fail the download.
                    syncStream = new FileOutputStream(req.mFilename, true);
                    syncStream.getFD().sync();
                } catch (Exception ex) {
                    Log.w("Oald", ex);
                } finally {
                    if (syncStream != null) {
                        try {
                            syncStream.close();
                        } catch (Exception ex) {
                            Log.w("Oald", ex);
                        }
                    }
                }

                File file = new File(req.mFilename);
                File dst = new File(req.savePath);
                // The rename result is not checked. closeTarget runs afterwards, so the writing
                // stream is still open at rename time.
                file.renameTo(dst);
                closeTarget(req);
                // Adds the entry's declared mTotalLength, not the bytes actually received, to the
                // running total.
                downloadState.completedBytes += sizeByte;
                if(downloadData.type != BaseType.MORPHO) {
                    // The CRC is finalised and checked only after the file is in place. A mismatch
                    // deletes the saved file but the loop continues with the next entry, and only
                    // validCrc records the failure.
                    checksum.invertCrc();
                    final boolean isCrcTrue = checksum.isCrcValid();
                    if(!isCrcTrue)
                        new File(req.savePath).delete();
                    succeeded &= isCrcTrue;
                }
            }

            // 200 means every file was processed. Checksum failures show only in validCrc.
            finalStatus = 200;
        } catch (HttpStatusException ex) {
            if (ex.getMessage() != null) {
                Log.w("Oald", ex.getMessage());
            }
            // The exception's status becomes the published result, and its message text is
            // resolved now while the network state is current.
            finalStatus = ex.mFinalStatus;
            downloadState.mErrorMessage = getErrorMessage(finalStatus);
        } catch (Throwable ex) {
            Log.w("Oald", ex);
            finalStatus = 11;
            downloadState.mErrorMessage = getErrorMessage(11);
        } finally {
            if (wakeLock != null) {
                wakeLock.release();
            }
            // running is cleared before the final status is written, so an observer may briefly
            // see a stopped thread with the old mStatus.
            downloadState.running = false;
            if (req != null) {
                closeTarget(req);
            }
            downloadState.mStatus = finalStatus;
            downloadState.validCrc = succeeded;
            if (finalStatus != 200) {
                // Checksum progress is saved on every non-200 ending, matching the
                // loadOrClearProgress call made when a later attempt finds a non-empty partial
                // file.
                checksum.saveProgress(mContext);
            }
            synchronized (downloadState) {
                // The owner is notified when paused, when the status is anything but the retryable
                // 4, or when failures exceed MAX_RETRIES. A retryable failure with retries left
                // ends silently.
                if (downloadState.mControl == 1
                        || downloadState.mStatus != 4
                        || downloadState.mNumFailed > MAX_RETRIES) {
                    downloadState.onDownloadFinished();
                }
            }
        }
    }
}
