// Stands in for the Play expansion-file downloader library's service interface (the app's fork of the
// library, which no registry serves): what a download screen asks of the download service.
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderService {
	int FLAGS_DOWNLOAD_OVER_CELLULAR = 1;

	void requestPauseDownload();

	void requestContinueDownload();

	void setDownloadFlags(int flags);

	/**
	 * Registers the client's messenger, which then receives the download state.
	 */
	void onClientUpdated(Messenger clientMessenger);
}
