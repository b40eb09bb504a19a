// Stands in for the Play expansion-file downloader library's helpers (the app's fork of the library,
// which no registry serves): expansion file names and paths, size, speed and time texts, storage
// queries. State texts come from the app's exfiles resource registry, as the app has no library
// resources.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.widget.Toast;

import com.torvibex.exfiles.DownloadString;
import com.torvibex.exfiles.ResourceRegistry;

import java.io.File;

public class Helpers {
	/**
	 * "main.<version>.<package>.obb", or "patch.…" for the patch file.
	 */
	public static String getExpansionAPKFileName(Context c, boolean mainFile, long versionCode) {
		return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
	}

	/**
	 * <external storage>/Android/obb/<package>
	 */
	public static String getSaveFilePath(Context c) {
		return Environment.getExternalStorageDirectory() + File.separator + "Android" + File.separator + "obb"
				+ File.separator + c.getPackageName();
	}

	public static String generateSaveFileName(Context c, String fileName) {
		return getSaveFilePath(c) + File.separator + fileName;
	}

	/**
	 * Where a file is kept while it downloads.
	 */
	public static String generateTempSaveFileName(Context c, String fileName) {
		return generateSaveFileName(c, fileName) + ".tmp";
	}

	/**
	 * True if the saved file has the given size. A file of another size is deleted when asked.
	 */
	public static boolean doesFileExist(Context c, String fileName, long fileSize, boolean deleteFileOnMismatch) {
		File file = new File(generateSaveFileName(c, fileName));
		if (file.exists()) {
			if (file.length() == fileSize)
				return true;
			if (deleteFileOnMismatch)
				file.delete();
		}
		return false;
	}

	/**
	 * The size of the file at a full path, or -1 when there is none.
	 */
	public static long getFileSize(Context c, String path) {
		File file = new File(path);
		return file.exists() ? file.length() : -1;
	}

	/**
	 * Bytes in megabytes: 1572864 gives "1.50 MB".
	 */
	public static String getDownloadProgressString(long bytes) {
		return String.format("%.2f MB", bytes / (1024f * 1024f));
	}

	/**
	 * Bytes in the largest unit that keeps the number at least 1: 1536 gives "1.50 KB".
	 */
	public static String getSizeName(long bytes) {
		String[] units = {"B", "KB", "MB", "GB", "TB"};
		double size = bytes;
		int unit = 0;
		while (size >= 1024 && unit < units.length - 1) {
			size /= 1024;
			unit++;
		}
		return unit == 0 ? bytes + " B" : String.format("%.2f %s", size, units[unit]);
	}

	/**
	 * Bytes per millisecond as kilobytes per second, without "/s": 1.024 gives "1.00 KB".
	 */
	public static String getSpeedString(float bytesPerMillisecond) {
		return String.format("%.2f KB", bytesPerMillisecond * 1000 / 1024);
	}

	/**
	 * "m:ss", or "h:mm:ss" from an hour on.
	 */
	public static String getTimeRemaining(long durationInMilliseconds) {
		long seconds = durationInMilliseconds / 1000;
		return seconds >= 3600 ? String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
				: String.format("%d:%02d", seconds / 60, seconds % 60);
	}

	public static int getDownloaderStringResourceIDFromState(int state) {
		DownloadString text;
		switch (state) {
		case IDownloaderClient.STATE_IDLE:
			text = DownloadString.STATE_IDLE;
			break;
		case IDownloaderClient.STATE_FETCHING_URL:
			text = DownloadString.STATE_FETCHING_URL;
			break;
		case IDownloaderClient.STATE_CONNECTING:
			text = DownloadString.STATE_CONNECTING;
			break;
		case IDownloaderClient.STATE_DOWNLOADING:
			text = DownloadString.STATE_DOWNLOADING;
			break;
		case IDownloaderClient.STATE_COMPLETED:
			text = DownloadString.STATE_COMPLETED;
			break;
		case IDownloaderClient.STATE_PAUSED_NETWORK_UNAVAILABLE:
			text = DownloadString.STATE_PAUSED_NETWORK_UNAVAILABLE;
			break;
		case IDownloaderClient.STATE_PAUSED_BY_REQUEST:
			text = DownloadString.STATE_PAUSED_BY_REQUEST;
			break;
		case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
		case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED:
			text = DownloadString.STATE_PAUSED_WIFI_DISABLED;
			break;
		case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
		case IDownloaderClient.STATE_PAUSED_NEED_WIFI:
			text = DownloadString.STATE_PAUSED_WIFI_UNAVAILABLE;
			break;
		case IDownloaderClient.STATE_PAUSED_ROAMING:
			text = DownloadString.STATE_PAUSED_ROAMING;
			break;
		case IDownloaderClient.STATE_PAUSED_NETWORK_SETUP_FAILURE:
			text = DownloadString.STATE_PAUSED_NETWORK_SETUP_FAILURE;
			break;
		case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE:
			text = DownloadString.STATE_PAUSED_SDCARD_UNAVAILABLE;
			break;
		case IDownloaderClient.STATE_FAILED_UNLICENSED:
			text = DownloadString.STATE_FAILED_UNLICENSED;
			break;
		case IDownloaderClient.STATE_FAILED_FETCHING_URL:
			text = DownloadString.STATE_FAILED_FETCHING_URL;
			break;
		case IDownloaderClient.STATE_FAILED_SDCARD_FULL:
			text = DownloadString.STATE_FAILED_SDCARD_FULL;
			break;
		case IDownloaderClient.STATE_FAILED_CANCELED:
			text = DownloadString.STATE_FAILED_CANCELLED;
			break;
		// STATE_FAILED (19) has no case and gets the STATE_UNKNOWN text here, whereas the library
		// gives it a failed text of its own.
		default:
			text = DownloadString.STATE_UNKNOWN;
			break;
		}
		return ResourceRegistry.stringIds.get(text);
	}

	public static long getAvailableBytes(File root) {
		StatFs stat = new StatFs(root.getPath());
		return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
	}

	public static long getCapacityBytes(File root) {
		StatFs stat = new StatFs(root.getPath());
		return stat.getBlockCountLong() * stat.getBlockSizeLong();
	}

	public static boolean isExternalMediaMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static void showSimpleToast(Context c, int resId, int duration) {
		Toast.makeText(c, resId, duration).show();
	}

	/**
	 * Deletes every file in the save folder, finished or not.
	 */
	public static void removeAllExFiles(Context c) {
		File[] files = new File(getSaveFilePath(c)).listFiles();
		if (files != null) {
			for (File file : files)
				file.delete();
		}
	}
}
