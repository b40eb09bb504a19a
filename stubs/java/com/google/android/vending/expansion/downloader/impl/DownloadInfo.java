// Stands in for the Play expansion-file downloader library's record of one file's download (the app's
// fork of the library, which no registry serves).
package com.google.android.vending.expansion.downloader.impl;

public class DownloadInfo {
	public int mStatus; // HTTP-like status, 200 when done
	public long mCurrentBytes;
}
