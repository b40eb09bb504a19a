/*
 * When paused, a click rechecks expansion files through the activity; otherwise it marks the
 * activity paused and asks the downloader service to pause.
 */
package com.torvibex.exfiles;

import android.view.View;

final class PauseResumeClickListener implements View.OnClickListener
{
	private ExFilesDownloaderActivity activity;
	
	PauseResumeClickListener(ExFilesDownloaderActivity o)
	{
		activity = o;
	}
	
	@Override
	public final void onClick(View v)
	{
		if(activity.paused)
		{
			activity.checkExpansionFiles();
		}
		else
		{
			activity.setPaused(!activity.paused);
			activity.downloaderService.requestPauseDownload();
		}
	}
}
