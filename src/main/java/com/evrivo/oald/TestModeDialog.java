/*
 * Builds and shows a test-mode dialog with a news-devel checkbox loaded from TEST_MODE_PREFS. Its
 * Save, Reset and Cancel buttons are handled by SaveClickListener, ResetClickListener and
 * DismissClickListener.
 */
package com.evrivo.oald;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.oxford.oald.common.gp.R;

public final class TestModeDialog {
    Context context;
    /**
     * show assigns this, so the save listener can only read it after show has run.
     */
    CheckBox newsDevelBox;
    private View dialogView;

    public TestModeDialog(Context context) {
        this.context = context;
    }

    public final void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context).setCancelable(false).setTitle("Test mode parameters").setNeutralButton("Reset", new ResetClickListener(this)).setPositiveButton("Save", new SaveClickListener(this)).setNegativeButton("Cancel", new DismissClickListener());
        this.dialogView = LayoutInflater.from(this.context).inflate(R.layout.testmode_dialog, null);
        this.newsDevelBox = (CheckBox) this.dialogView.findViewById(R.id.news_devel);
        // The box starts unchecked when KEY_NEWS_DEVEL has never been saved.
        this.newsDevelBox.setChecked(this.context.getSharedPreferences("TEST_MODE_PREFS", Context.MODE_PRIVATE).getBoolean("KEY_NEWS_DEVEL", false));
        AlertDialog dialog = builder.setView(this.dialogView).create();
        // Together with setCancelable(false), this means the dialog can be closed only through one
        // of its three buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
