package com.torvibex.exfiles;

import android.content.DialogInterface;

import com.google.android.vending.expansion.downloader.IDownloaderService;

/**
 * Toggles paused. For state 102 it allows downloading over cellular before asking the service to
 * continue.
 */
final class ContinueDownloadClickListener implements DialogInterface.OnClickListener
{
	private ExFilesDownloaderActivity activity;
	private final int state;
	
	ContinueDownloadClickListener(ExFilesDownloaderActivity o, int state)
	{
		activity = o;
		this.state = state;
	}
	
	@Override
	public final void onClick(DialogInterface arg0, int arg1)
	{
		activity.setPaused(!activity.paused);
		// 102: mobile network
		if(state == 102)
		{
			activity.downloaderService.setDownloadFlags(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR);
		}
		activity.downloaderService.requestContinueDownload();
	}
}
