/*
 * Thin wrapper over the Context's notification, broadcast and connectivity services for the
 * download code. Each call looks up its system service again. Both network queries go through
 * getActiveNetworkInfo, so a missing network always comes back as null.
 */
package com.evrivo.core.loadbase;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Shows and cancels the download notification, sends the download broadcasts and reports the
 * active network.
 */
final class NetworkMonitor {
    private Context mContext;

    NetworkMonitor(Context context) {
        mContext = context;
    }

    /**
     * The id is narrowed to int for NotificationManager; ids beyond the int range wrap.
     */
    final void cancelNotification(long id) {
        ((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE)).cancel((int) id);
    }

    /**
     * The download notification always has id 0.
     */
    final void showNotification(Notification notification) {
        ((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE)).notify(0, notification);
    }

    final void sendBroadcast(Intent intent) {
        mContext.sendBroadcast(intent);
    }

    private NetworkInfo getActiveNetwork() {
        // getActiveNetworkInfo returns null when no network is active, and both getters below pass
        // that on.
        return ((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }

    /**
     * Null when there is no active network.
     */
    final NetworkInfo.State getNetworkState() {
        NetworkInfo info = getActiveNetwork();
        return info != null ? info.getState() : null;
    }

    /**
     * One of the ConnectivityManager TYPE_ values, or null when there is no active network.
     */
    final Integer getActiveNetworkType() {
        NetworkInfo info = getActiveNetwork();
        // Boxed so that null can stand for no network.
        return info != null ? Integer.valueOf(info.getType()) : null;
    }
}
