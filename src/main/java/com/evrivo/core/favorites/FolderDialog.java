/*
 * Shows the add-folder dialog and manages its soft keyboard. showDialog inflates the layout and
 * keeps the name field in nameInput for the OK and Cancel listeners. It then posts SoftInputShower
 * so the keyboard opens shortly after the dialog appears. close cancels that pending post and
 * hides the keyboard.
 */
package com.evrivo.core.favorites;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.oxford.oald.common.gp.R;
import com.evrivo.core.AppHelper;

public final class FolderDialog {
    FavoritesManager folders;
    Activity activity;
    EditText nameInput;
    private Handler handler = new Handler();
    private SoftInputShower keyboardShower = new SoftInputShower(this);

    public FolderDialog(Activity activity, FavoritesManager folders) {
        this.activity = activity;
        this.folders = folders;
    }

    /**
     * Does nothing when input is null, so close works even if showDialog was never called.
     */
    final void hideKeyboard(EditText input) {
        if(null != input){
            InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
        }
    }

    public final void close() {
        handler.removeCallbacks(keyboardShower);
        hideKeyboard(nameInput);
    }

    public final void showDialog() {
        AlertDialog.Builder addFolderDialogBuilder = new AlertDialog.Builder(activity.getParent() != null? activity.getParent() : activity);
        View layout = activity.getLayoutInflater().inflate(R.layout.add_folder_dialog, null/*root*/);

        TextView alertTitle = ((TextView)layout.findViewById(R.id.alertTitle));
        alertTitle.setText(R.string.add_folder_title);

        // Must be set before either button is pressed, because both listeners read this field.
        nameInput = ((EditText)layout.findViewById(R.id.folder_name));

        addFolderDialogBuilder.setView(layout);

        // Add buttons
        addFolderDialogBuilder.setPositiveButton(
                R.string.shdd_register_dialog_ok,
                new OkClickListener(this));
        addFolderDialogBuilder.setNegativeButton(
                R.string.shdd_register_dialog_cancel,
                new CancelClickListener(this));

        AlertDialog dialog = addFolderDialogBuilder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        AppHelper.applyDialogFont(dialog);

        keyboardShower.setEditText(nameInput);
        // The 300 ms delay lets the dialog show before the keyboard is requested; close removes
        // this callback if it has not run yet.
        handler.postDelayed(keyboardShower, 300);
    }
}
