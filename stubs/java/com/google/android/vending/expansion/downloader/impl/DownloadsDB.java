// Stands in for the Play expansion-file downloader library's download records (the app's fork of the
// library, which no registry serves). Records come only from a licensed answer of the Play licence
// server, which DownloaderService never gets (see there), so there are none.
package com.google.android.vending.expansion.downloader.impl;

import android.content.Context;

public class DownloadsDB {
	private static final DownloadsDB sInstance = new DownloadsDB();

	/**
	 * The context is ignored: one shared instance, with no records, serves every caller.
	 */
	public static DownloadsDB getDB(Context context) {
		return sInstance;
	}

	/**
	 * The record of one expansion file, or null.
	 */
	public DownloadInfo getDownloadInfoByFileName(String fileName) {
		return null;
	}

	public DownloadInfo[] getDownloads() {
		return new DownloadInfo[0];
	}
}
