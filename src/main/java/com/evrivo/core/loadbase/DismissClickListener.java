package com.evrivo.core.loadbase;

import android.content.DialogInterface;

// Dismisses the dialog on click.
final class DismissClickListener implements DialogInterface.OnClickListener {
	/**
	 * Which button was clicked is ignored; every click dismisses.
	 */
	public final void onClick(DialogInterface dialog, int i) {
		dialog.dismiss();
	}
}
