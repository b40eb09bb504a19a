/*
 * Screen of checkboxes that hide parts of an article. onResume loads each box from the preference
 * key viewKeys maps to its position, and onPause and onSaveInstanceState write the boxes back.
 */
package com.evrivo.oald.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.oxford.oald.common.gp.R;

import java.util.Map;

public class SettingsViewActivity extends SettingBaseActivity {
    private ListView listView;
    /**
     * Maps Integer list positions to preference keys, so its positions must line up with the order
     * of the adapter labels below.
     */
    private Map viewKeys = SettingsActivity.getViewKeys();
    private SharedPreferences mPreferences;

    /**
     * Writes each checked state to the preference key that viewKeys gives for its position. A state
     * that differs from the stored one is a change the article page must show.
     */
    private void savePreferences() {
        final SparseBooleanArray checkedItemPositions = listView.getCheckedItemPositions();
        for (int i = 0; i < checkedItemPositions.size(); i++) {
            // Unset keys count as true here, the same default onResume uses.
            if (mPreferences.getBoolean((String) viewKeys.get(i), true) != checkedItemPositions.get(i))
                SettingsActivity.setPendingChange(this);
            // commit writes synchronously, so the value is stored before the activity can be
            // stopped.
            mPreferences
                    .edit()
                    .putBoolean((String) viewKeys.get(i),
                            checkedItemPositions.get(i))
                    .commit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_view_activity);
        setTitle(R.string.setting_myview);
        mPreferences = PreferenceManager.getDefaultSharedPreferences(this
                .getApplicationContext());

        listView = (ListView) findViewById(R.id.list);
        // Multiple choice lets getCheckedItemPositions report each box's state.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        listView.setAdapter
                (new ArrayAdapter<String>
                        (this, R.layout.simple_list_item_checked
                                , new String[]{
                                getString(R.string.setting_view_hide_pron)
                                , getString(R.string.setting_view_hide_pictures)
                                , getString(R.string.setting_view_hide_synon)
                                , getString(R.string.setting_view_hide_examples)
                                , getString(R.string.setting_view_hide_refer)
                                , getString(R.string.setting_view_hide_help)
                                , getString(R.string.setting_view_hide_origin)
                                , getString(R.string.setting_view_hide_idioms)
                                , getString(R.string.setting_view_hide_verbs)
                        }
                        ));
    }

    @Override
    protected void onPause() {
        super.onPause();
        savePreferences();
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (int i = 0; i < viewKeys.size(); i++) {
            // An unset key shows its box checked.
            listView.setItemChecked(i, mPreferences.getBoolean((String) viewKeys.get(i), true));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving here as well stores the states whenever the system saves instance state, in
        // addition to onPause.
        savePreferences();
    }
}
