package com.evrivo.core.favorites;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.oxford.oald.common.gp.R;
import com.evrivo.core.AppHelper;

/**
 * Creates a folder from the trimmed name. Empty or already used names only show a toast.
 */
final class OkClickListener implements DialogInterface.OnClickListener {
    private FolderDialog dialog;

    OkClickListener(FolderDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        FolderDialog d = this.dialog;
        d.hideKeyboard(d.nameInput);
        String folderName = d.nameInput.getText().toString().trim();
        if (TextUtils.isEmpty(folderName)) {
            AppHelper.showToast(d.activity, d.activity.getString(R.string.add_folder_empty_name_toast));
        } else {
            if (!d.folders.hasFolder(d.activity, folderName)) {
                // has_child 1 is what hasFolder matches, so another folder with this name is
                // refused later.
                d.folders.insertFolder(d.activity, folderName, /*partSpeech*/null, /*hasChild*/true);
            } else {
                AppHelper.showToast(d.activity, d.activity.getString(R.string.add_folder_name_exist));
            }
        }
    }
}
