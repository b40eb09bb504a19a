/*
 * Shows a one-button alert whose icon, title and text come from the arguments bundle. The static
 * show methods fill "message" and "type" ("error" or "info"), and onCreateDialog reads them back,
 * treating any type other than "info" as an error.
 */
package com.torvibex.container;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.oxford.oald.common.gp.R;

/**
 * Class to show info or error message in dialog
 */
public final class MessageDialogFragment extends DialogFragment
{
    /**
     * Exceptions thrown while showing are caught and printed, so reporting an error never throws
     * into the caller; showInfoDialog has no such guard.
     */
    public static void showErrorDialog(FragmentManager fragmentManager, String message){
        try{
            MessageDialogFragment dialog = new MessageDialogFragment();
            Bundle args = new Bundle();
            args.putString("message", message);
            args.putString("type", "error");
            dialog.setArguments(args);
            dialog.show(fragmentManager, "error_message_dialog");
        }
        catch(Exception e){
            e.printStackTrace();
        }

    }

    public static void showInfoDialog(FragmentManager fragmentManager, String message){
        MessageDialogFragment dialog = new MessageDialogFragment();
        Bundle args = new Bundle();
        args.putString("message", message);
        args.putString("type", "info");
        dialog.setArguments(args);
        dialog.show(fragmentManager, "info_message_dialog");
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // The dialog cannot be cancelled by back press or by touching outside, so the OK button is
        // the only way to close it; the outside-touch rule is also set on the built dialog.
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setCancelable(false)
                .setIcon( getArguments().getString("type").equals("info")
                        ? android.R.drawable.ic_dialog_info
                        : android.R.drawable.ic_dialog_alert
                )
                .setTitle(getArguments().getString("type").equals("info")
                        ? R.string.shdd_info
                        : R.string.shdd_register_wrong
                )
                .setMessage(getArguments().getString("message"))
                .setPositiveButton(R.string.shdd_register_dialog_ok, new DismissClickListener())
            .create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
