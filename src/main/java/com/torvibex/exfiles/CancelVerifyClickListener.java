/*
 * Pressing the attached view cancels verification on the activity held by the given
 * VerifyFilesTask.
 */
package com.torvibex.exfiles;

import android.view.View;

final class CancelVerifyClickListener implements View.OnClickListener
{
	private VerifyFilesTask verifyTask;
	
	CancelVerifyClickListener(VerifyFilesTask t)
	{
		verifyTask = t;
	}
	
	@Override
	public final void onClick(View arg0)
	{
		ExFilesDownloaderActivity.cancelVerification(verifyTask.activity);
	}
}
