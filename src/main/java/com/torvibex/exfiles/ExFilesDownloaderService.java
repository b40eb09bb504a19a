/*
 * Configures the expansion downloader service with this package's alarm receiver, public key and
 * salt. It also keeps a DOWNLOADING_IN_PROGRESS flag in the package-named preferences, which
 * ExFilesSelectActivity sets before launching the downloader.
 */
package com.torvibex.exfiles;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class ExFilesDownloaderService extends DownloaderService {
	
	/**
	 * Licensing public key returned by getPublicKey(); the service stops itself while it is not set.
	 */
	static String publicKey = null;

	/**
	 * Salt used by the downloader's licensing obfuscator.
	 */
	private static final byte[] salt = new byte[] {
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
	};

	/**
	 * Writes the new flag synchronously with commit and returns the value it replaced, letting
	 * callers tell whether a download was already marked.
	 */
	public static boolean setDownloadInProgress(final Context context, final boolean newDownloadingFiles) {
		boolean oldDownload = isDownloadInProgress(context);
		SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE);
		sp.edit().putBoolean("DOWNLOADING_IN_PROGRESS", newDownloadingFiles).commit();
		return oldDownload;
	}

	public static boolean isDownloadInProgress(final Context context) {
		SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE);
		return sp.getBoolean("DOWNLOADING_IN_PROGRESS", false);
	}
	
	@Override
	public String getAlarmReceiverClassName() {
		// Names ExFilesAlarmReceiver so that the library's alarm restarts this service.
		return ExFilesAlarmReceiver.class.getName();
	}
	
	@Override
	public String getPublicKey() {
		return publicKey;
	}

	@Override
	public byte[] getSALT() {
		return salt;
	}
	
	@Override 
	public void onCreate() {
		// stopService is requested before super.onCreate, and super.onCreate still runs in both
		// branches.
		if (publicKey == null) {
			Intent intent = new Intent(this, ExFilesDownloaderService.class);
			this.stopService(intent);
			Log.v("exFiles", "Downloader service not enough information for create");
		} else {
			Log.v("exFiles", "Downloader service created");
		}
		super.onCreate();
	}

}
