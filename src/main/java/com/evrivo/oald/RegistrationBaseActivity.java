/*
 * Base activity for a registration screen with four code fields. onCreate asks the subclass to
 * show its form and then finishes. onConfigurationChanged rebuilds the layout, rewires the fields
 * and buttons, and carries typed text across the rebuild through savedValues. Clicking a button
 * hides the soft keyboard for each field.
 */
package com.evrivo.oald;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.oxford.oald.common.gp.R;
import com.evrivo.core.AppHelper;

import java.util.ArrayList;
import java.util.List;

abstract class RegistrationBaseActivity extends ThemeActivity implements View.OnClickListener {
    /**
     * Holds the text of the four fields, copied out before a layout rebuild and written back by
     * restoreValues; entries stay null until a save happens.
     */
    private String[] savedValues = new String[4];
    /**
     * The four EditText fields part1 to part4, in order, assigned in onConfigurationChanged.
     */
    List editFields;

    protected abstract void showRegistrationForm();

    @Override
    public void onClick(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Assumes editFields is already set; the keyboard is hidden from each field's window in
        // turn.
        for (EditText view : (List<EditText>) this.editFields) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        v.getId();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Texts are saved only when the old field list exists and holds exactly four fields, so
        // nothing is saved on the first rebuild.
        if (this.editFields != null && this.editFields.size() == 4) {
            for (int i = 0; i < 4; i++) {
                this.savedValues[i] = ((EditText) this.editFields.get(i)).getText().toString();
            }
        }
        // Large and xlarge screens get the tablet layout.
        setContentView((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE ? R.layout.registration_activity_tab : R.layout.registration_activity);
        setTitle(R.string.app_name);
        // A new list replaces the old one because setContentView has just created new field views.
        this.editFields = new ArrayList(4);
        for (int id : new int[]{R.id.part1, R.id.part2, R.id.part3, R.id.part4}) {
            this.editFields.add((EditText) findViewById(id));
        }
        // Only the fields at indices 1 and 2 get a watcher and a next-focus target, each pointing
        // at the following field; fields 0 and 3 get neither.
        for (int i = 1; i < 3; i++) {
            ((EditText) this.editFields.get(i)).addTextChangedListener(new FieldAdvanceWatcher(this, i + 1));
            ((EditText) this.editFields.get(i)).setNextFocusDownId(((EditText) this.editFields.get(i + 1)).getId());
        }
        ((EditText) this.editFields.get(0)).setText(AppHelper.getBundleId(this));
        findViewById(R.id.btn_activate).setOnClickListener(this);
        findViewById(R.id.btn_buy).setOnClickListener(this);
        findViewById(R.id.btn_help).setOnClickListener(this);
        // This runs after field 0 is filled with the bundle id, so a non-empty saved value for
        // field 0 replaces that id.
        restoreValues();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showRegistrationForm();
        // finish runs right after showRegistrationForm, so this activity closes as soon as the
        // form has been requested.
        finish();
    }

    private void restoreValues() {
        if (this.editFields != null && this.editFields.size() == 4) {
            for (int i = 0; i < 4; i++) {
                // Empty saved texts are skipped, so they don't blank out what the rebuild put in,
                // such as the bundle id in field 0.
                if (!TextUtils.isEmpty(this.savedValues[i])) {
                    ((EditText) this.editFields.get(i)).setText(this.savedValues[i]);
                }
            }
        }
    }
}
