/*
 * Dialog button handler that closes the dialog, then shows a long toast with an info icon and the
 * image_download_later_dialog_msg text.
 */
package com.evrivo.translation;

import android.content.DialogInterface;
import android.widget.Toast;

import com.oxford.oald.common.gp.R;
import com.evrivo.core.AppHelper;

/**
 * Handles download later image popup dialog
 */
final class ImageDownloadLaterListener implements DialogInterface.OnClickListener {
    /**
     * Supplies the activity that serves as both the toast context and the string source.
     */
    private TranslateImpl impl;

    /**
     * Constructor
     *
     * @param impl translation view
     */
    ImageDownloadLaterListener(TranslateImpl impl) {
        this.impl = impl;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        AppHelper.showToastWithIcon(impl.activity, impl.activity.getString(R.string.image_download_later_dialog_msg),
                R.drawable.android48_info, Toast.LENGTH_LONG);
    }
}
