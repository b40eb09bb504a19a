package com.torvibex.container;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.oxford.oald.common.gp.R;

/**
 * Retained, back-cancelable progress dialog. Its text is a restore-purchasing string resource by
 * default, the in-app text after useInAppProgressText, or the literal progressText when set. Both
 * text choices are saved and reloaded in onCreateDialog, and cancelling runs the Runnable given to
 * setCancelAction.
 */
public final class ProgressDialogFragment extends DialogFragment
{
    private Runnable cancelListener;
    private int progressTextId = R.string.restore_purchasing_progress_text;
    private String progressText = null;

    public final void useInAppProgressText()
    {
        progressTextId = R.string.iap_in_progress;
    }

    public final void setCancelAction(Runnable cancel)
    {
        this.cancelListener = cancel;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        super.onCancel(dialog);
        // setCancelAction must be called before the user can cancel, otherwise cancelListener is
        // null here.
        cancelListener.run();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps cancelListener across configuration changes, since a
        // Runnable is not saved in the bundle.
        setRetainInstance(true);
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState)
    {
        if (savedInstanceState != null)
        {
            progressText = savedInstanceState.getString("DIALOG_TEXT");
            progressTextId = savedInstanceState.getInt("DIALOG_TEXT_ID", progressTextId);
        }
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(progressText == null ? getActivity().getString(progressTextId) : progressText);

        dialog.setCancelable(true);
        // Back press cancels the dialog, but touches outside it do not.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public final void onDestroyView()
    {
        // On a retained fragment the dismiss listener is cleared first, so tearing down the view
        // does not dismiss the fragment itself.
        if (getDialog() != null && getRetainInstance())
        {
            getDialog().setOnDismissListener(null);
        }
        super.onDestroyView();
    }

    @Override
    public final void onResume()
    {
        super.onResume();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putString("DIALOG_TEXT", progressText);
        outState.putInt("DIALOG_TEXT_ID", progressTextId);
    }
}
