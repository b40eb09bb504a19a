/*
 * Handles the dialog's positive button. It hides the keyboard, then creates a user folder from the
 * trimmed name, unless the name is blank or a user folder of that name exists; in those two cases
 * it shows a toast.
 */
package com.evrivo.core.favorites;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.oxford.oald.common.gp.R;
import com.evrivo.core.AppHelper;

final class OkClickListener implements DialogInterface.OnClickListener {
    private FolderDialog folderDialog;

    OkClickListener(FolderDialog folderDialog) {
        this.folderDialog = folderDialog;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        folderDialog.hideKeyboard(folderDialog.nameInput);
        String folderName = folderDialog.nameInput.getText().toString().trim();
        if (TextUtils.isEmpty(folderName)) {
            AppHelper.showToast(folderDialog.activity, folderDialog.activity.getString(R.string.add_folder_empty_name_toast));
        } else {
            if (!folderDialog.folders.hasFolder(folderDialog.activity, folderName)) {
                // hasChild true marks a user folder, which hasFolder finds on the next attempt
                // with the same name.
                folderDialog.folders.insertFolder(folderDialog.activity, folderName, /*partSpeech*/null, /*hasChild*/true);
            } else {
                AppHelper.showToast(folderDialog.activity, folderDialog.activity.getString(R.string.add_folder_name_exist));
            }
        }
    }
}
