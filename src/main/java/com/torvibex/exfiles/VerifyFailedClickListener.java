/*
 * Finishes the activity of the given VerifyFilesTask; it is installed as the button handler once
 * verification fails.
 */
package com.torvibex.exfiles;

import android.view.View;

final class VerifyFailedClickListener implements View.OnClickListener
{
	private VerifyFilesTask verifyTask;
	
	VerifyFailedClickListener(VerifyFilesTask t)
	{
		verifyTask = t;
	}
	
	@Override
	public final void onClick(View arg0)
	{
		verifyTask.activity.finish();
	}
}
