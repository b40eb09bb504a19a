/*
 * A dialog button that finishes the select activity, then calls its launchDownloader with the
 * network state captured at construction.
 */
package com.torvibex.exfiles;

import android.content.DialogInterface;

final class SelectRetryClickListener implements DialogInterface.OnClickListener
{
	private ExFilesSelectActivity activity;
	private final int state;
	
	SelectRetryClickListener(ExFilesSelectActivity o, int state)
	{
		activity = o;
		this.state = state;
	}
	
	@Override
	public final void onClick(DialogInterface arg0, int arg1)
	{
		activity.finish();
		activity.launchDownloader(state);
	}
}
