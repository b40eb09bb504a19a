/*
 * Keeps a four-part registration form whose texts survive a configuration change:
 * onConfigurationChanged saves each part's text, inflates a layout chosen by screen size, rebuilds
 * the parts list, wires watchers and focus order, then restoreParts writes non-empty saved texts
 * back. onCreate sets no layout; it only starts OALDTabActivity and finishes.
 */
package com.evrivo.oald;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.oxford.oald.common.gp.R;
import com.evrivo.core.AppHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RegistrationActivity extends ThemeActivity implements View.OnClickListener
{
    /**
     * The four EditText parts in order; null until onConfigurationChanged first builds it, and
     * saving and restoring run only when it holds exactly four.
     */
    List parts;
    
    /**
     * Text saved per part, by the same index as parts; null or empty entries are not restored.
     */
    private String[] savedTexts = new String[4];

    private void restoreParts()
    {
        if ((parts != null) && (parts.size() == 4))
        {
            for (int i = 0; i < 4; i++)
            {
                if (!TextUtils.isEmpty(savedTexts[i]))
                {
                    ((EditText)parts.get(i)).setText(savedTexts[i]);
                }
            }
        }
    }

    public void onClick(View view)
    {
        List fields = parts;
        InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        EditText editText;
        // The hide call sits in the loop's update clause, so it runs once for each field right
        // after that field is fetched.
        for (Iterator iterator = fields.iterator(); iterator.hasNext(); inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0))
        {
            editText = (EditText)iterator.next();
        }

        switch (view.getId())
        {
            default:
                break;
        }
    }

    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        if ((parts != null) && (parts.size() == 4))
        {
            for (int i = 0; i < 4; i++)
            {
                // Captured before setContentView replaces the views, otherwise typed input would
                // be lost.
                savedTexts[i] = (((EditText)parts.get(i)).getText().toString());
            }
        }

        // Screens of the large size class or above get the tab layout, smaller ones the standard
        // layout.
        setContentView(((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) ? R.layout.registration_activity_tab : R.layout.registration_activity);
        setTitle(R.string.app_name);

        parts = new ArrayList(4);
        int[] ids = new int[4];
        ids[0] = R.id.part1;
        ids[1] = R.id.part2;
        ids[2] = R.id.part3;
        ids[3] = R.id.part4;
        for (int id : ids)
        {
            parts.add((EditText)findViewById(id));
        }

        // Only indexes 1 and 2 get a watcher, given i + 1, which is 2 and 3, and focus moving down
        // to the next part.
        for (int i = 1; i < 3; ++i)
        {
            ((EditText)parts.get(i)).addTextChangedListener(new RegistrationFieldWatcher(this, i + 1));
            ((EditText)parts.get(i)).setNextFocusDownId(((EditText)parts.get(i + 1)).getId());
        }
        ((EditText)parts.get(0)).setText(AppHelper.getBundleId(this));

        findViewById(R.id.btn_activate).setOnClickListener(this);
        findViewById(R.id.btn_buy).setOnClickListener(this);
        findViewById(R.id.btn_help).setOnClickListener(this);

        // Runs last so that saved texts replace both the bundle id just put into part 0 and the
        // empty new fields.
        restoreParts();
    }

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, OALDTabActivity.class));
        finish();
    }
}
