/*
 * Starts one child activity in this tab group, picked by the "tab" string extra, which has to be a
 * MainTab constant name. A missing or empty extra starts nothing, and a name that is not a
 * constant makes valueOf throw IllegalArgumentException. Each child is started under its entry
 * name.
 */
package com.evrivo.oald;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.evrivo.oald.settings.SettingsActivity;

public class GroupActivityImpl extends TabGroupActivity {

	private MainTab tab;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String extra = getIntent().getStringExtra("tab");
		if (!TextUtils.isEmpty(extra))
			tab = MainTab.valueOf(extra);
        ActivityEntry entry = null;
        if (tab != null) switch (tab) {
            case dictionary:
                entry = new ActivityEntry("DictionaryActivity", DictionaryActivity.class);
                break;
            case favorites:
                entry = new ActivityEntry("FavoritesActivity", ModernFavoritesActivity.class);
                break;
            case settings:
                entry = new ActivityEntry("SettingsActivity", SettingsActivity.class);
                break;
            case information:
                entry = new ActivityEntry("InfoActivity", InfoActivity.class);
        }

        if (entry != null)
            startChildActivity(entry.name, new Intent(this, entry.targetClass));
	}
}
