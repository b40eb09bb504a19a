/*
 * Wraps a click listener so that every click first dismisses the dialog, then forwards the same
 * view to the delegate if one was given.
 */
package com.evrivo.oald.billing;

import android.app.Dialog;
import android.view.View;

final class DelegatingClickListener implements View.OnClickListener {

    private Dialog mDialog;
    private View.OnClickListener delegate;

    public DelegatingClickListener(View.OnClickListener delegate, Dialog dialog) {
        this.mDialog = dialog;
        this.delegate = delegate;
    }

    @Override
    public final void onClick(View v) {
        mDialog.dismiss();
        if (delegate != null) {
            delegate.onClick(v);
        }
    }
}
