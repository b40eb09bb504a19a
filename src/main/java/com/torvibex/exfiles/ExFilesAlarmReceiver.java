/*
 * Receives the alarm named by ExFilesDownloaderService.getAlarmReceiverClassName and passes its
 * intent to the library, which decides whether a download is needed; a NameNotFoundException is
 * only printed.
 */
package com.torvibex.exfiles;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

/**
 * Restarts the expansion file download service when the downloader's alarm fires.
 */
public class ExFilesAlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, ExFilesDownloaderService.class);
		}
		catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
