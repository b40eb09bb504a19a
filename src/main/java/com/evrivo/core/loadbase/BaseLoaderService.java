/*
 * Android service that runs a base download on a background thread and reports on it.
 * onStartCommand creates one shared DownloadProgress, the NetworkMonitor and the DownloadNotifier,
 * then starts run on a new thread. The download thread calls back onProgress and
 * onDownloadFinished through DownloadProgress. initPackageName must run before the action strings
 * are used.
 */
package com.evrivo.core.loadbase;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.Random;

/**
 * Downloads the bases listed in the start intent (extra EXTRA_DOWNLOAD_DATA, a list of
 * DownloadData) with one DownloadThread, shows the progress notification and broadcasts progress
 * and the outcome. A start intent with the boolean extra "cancel" stops the running download.
 */
public final class BaseLoaderService extends Service implements Runnable {
    public static final String EXTRA_DOWNLOAD_DATA = "download_data";

    /**
     * Set by initPackageName. ACTION_PROGRESS carries the longs "total" and "current".
     */
    public static String ACTION_PROGRESS;
    public static String ACTION_COMPLETED;
    public static String ACTION_FAILED;
    /**
     * The same action as ACTION_FAILED; both names are listened for.
     */
    public static String ACTION_ERROR;
    public static String ACTION_CANCELLED;
    public static String ACTION_BASES_CHANGED;

    static final Random sRandom = new Random();

    private DownloadProgress progress;
    private NetworkMonitor networkMonitor;
    private DownloadNotifier notifier;

    /**
     * Until this is called all six actions are null.
     */
    public static void initPackageName(String packageName) {
        ACTION_PROGRESS = packageName + ".DOWNLOAD_PROGRESS";
        ACTION_COMPLETED = packageName + ".DOWNLOAD_COMPLETED";
        ACTION_FAILED = packageName + ".DOWNLOAD_FAILED";
        ACTION_ERROR = ACTION_FAILED;
        ACTION_CANCELLED = packageName + ".DOWNLOAD_CANCELLED";
        ACTION_BASES_CHANGED = packageName + ".BASES_CHANGED";
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * A new list is ignored while a download runs, and a cancel without a running download only
     * stops the service.
     */
    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent counts as neither a cancel nor a new list, so it starts nothing.
        boolean cancel = intent != null && intent.getBooleanExtra("cancel", false);
        if (progress != null && cancel) {
            // Locking on the shared state lets the download thread read the stop request
            // consistently with its other fields.
            synchronized (progress) {
                progress.mControl = 1;
            }
        } else if (progress == null && !cancel && intent != null) {
            networkMonitor = new NetworkMonitor(this);
            notifier = new DownloadNotifier(this, networkMonitor);
            progress = new DownloadProgress(this, networkMonitor, intent.getParcelableArrayListExtra(EXTRA_DOWNLOAD_DATA));
            new Thread(this).start();
        }
        // Covers both a cancel with nothing running and a null intent.
        if (progress == null) {
            stopSelf();
        }
        // START_NOT_STICKY: the system does not recreate the service after killing it, so an
        // interrupted run waits for a new start intent.
        return START_NOT_STICKY;
    }

    /**
     * Runs the download thread, and runs it again while it ends with status 4 (retry later)
     * without finishing the run. Each retry counts as a failure, so the thread gives up after
     * a few.
     */
    @Override
    public final void run() {
        // Keeps its own reference, because onDownloadFinished nulls the field while this loop
        // still reads the state.
        DownloadProgress state = progress;
        try {
            while (true) {
                DownloadThread thread = new DownloadThread(this, networkMonitor, state);
                thread.start();
                // join makes the attempts run strictly one after another on the same state.
                thread.join();
                synchronized (state) {
                    if (state.finished) {
                        return;
                    }
                    state.mNumFailed++;
                    // Status goes back to 13 (running) before the next attempt.
                    state.mStatus = 13;
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from the download thread through DownloadProgress.updateProgress, after current has
     * been set.
     */
    final void onProgress(DownloadProgress state) {
        notifier.notifyStatus(state);
        Intent intent = new Intent(ACTION_PROGRESS);
        intent.putExtra("total", state.total);
        intent.putExtra("current", state.current);
        networkMonitor.sendBroadcast(intent);
    }

    /**
     * Shows the outcome, broadcasts it and stops the service.
     */
    final void onDownloadFinished(DownloadProgress state) {
        // This flag is what makes run return instead of starting another attempt.
        state.finished = true;
        notifier.notifyStatus(state);
        // Clearing progress lets a later start intent begin a new run.
        progress = null;
        stopSelf();
    }
}
