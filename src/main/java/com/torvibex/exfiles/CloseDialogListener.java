package com.torvibex.exfiles;

import android.content.DialogInterface;

/**
 * Closes the dialog whichever button was pressed.
 */
final class CloseDialogListener implements DialogInterface.OnClickListener
{
	@Override
	public final void onClick(DialogInterface arg0, int arg1)
	{
		arg0.dismiss();
	}
}
