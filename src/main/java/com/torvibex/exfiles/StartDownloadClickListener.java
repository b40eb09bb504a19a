/*
 * Starts the download only if the external media check and then the space check pass; && skips the
 * second when the first fails.
 */
package com.torvibex.exfiles;

import android.view.View;

final class StartDownloadClickListener implements View.OnClickListener
{
	private ExFilesSelectActivity activity;
	
	StartDownloadClickListener(ExFilesSelectActivity o)
	{
		activity = o;
	}
	
	@Override
	public final void onClick(View view)
	{
		if(activity.checkExternalMedia() && activity.checkAvailableSpace())
			activity.startDownload();
	}
}
