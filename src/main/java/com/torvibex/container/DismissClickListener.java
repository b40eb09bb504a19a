/*
 * Click handler that only dismisses the dialog it belongs to, used for the OK button of
 * MessageDialogFragment.
 */
package com.torvibex.container;

import android.content.DialogInterface;

/** Dialog's OK button listener */
final class DismissClickListener implements DialogInterface.OnClickListener
{
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
