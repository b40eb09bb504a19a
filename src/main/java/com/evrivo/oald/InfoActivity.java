/*
 * Builds the information menu again on each resume and opens the chosen entry. It adds one help
 * entry per key of the engine's additional-info map, then the how-to page, a news entry when
 * settings enable it, and About. A tap maps the entry's type to a screen started inside the tab
 * group.
 */
package com.evrivo.oald;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.oxford.oald.common.gp.R;
import com.evrivo.core.AppHelper;
import com.evrivo.core.DictionaryManager;
import com.evrivo.core.StoreType;
import com.evrivo.oald.settings.SettingsActivity;
import com.evrivo.oald.store.ContentSourceFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class InfoActivity extends BackToMainActivity implements AdapterView.OnItemClickListener {
	private ListView listView;
	private DictionaryManager appHolder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_activity);
		setTitle(R.string.shdd_info);
		appHolder = ((LaunchApplication)getApplicationContext()).getAppHolder();
		// When closeIfNotLast returns true, onCreate returns at once.
		if (AppHelper.closeIfNotLast(this, appHolder))
			return;
	}

	@Override
	public void onItemClick(AdapterView adapterView, View view, int position, long id) {
		InfoItem item = (InfoItem)adapterView.getAdapter().getItem(position);
		// Type 0 opens About, 1 the custom help page named by StoreType, 2 news, and 3 the "howto"
		// help file. Any other type does nothing.
		switch (item.type) {
			case 0:
				AppHelper.startInTabGroup(this, new Intent(this, AboutActivity.class));
				break;

			case 1:
				AppHelper.startInTabGroup(this, new Intent(this, CustomHelpActivity.class).
						putExtra("helpFileName", StoreType.getCustomHelpPage()));
				break;

			case 2:
				AppHelper.startInTabGroup(this, new Intent(this, NewsActivity.class));
				break;

			case 3:
				AppHelper.startInTabGroup(this, new Intent(this, CustomHelpActivity.class).
						putExtra("helpFileName", "howto"));
                break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list is rebuilt on every resume, so a change to the news setting shows the next time
		// this screen comes back.
		listView = (ListView)findViewById(R.id.list);
		listView.setOnItemClickListener(this);
        

		String title;
		List<InfoItem> list = new ArrayList<InfoItem>(2);

		Set<Integer> added = appHolder.getEngine().getAdditionalInfoMap().keySet();
		for (Integer addId : added) {
			StoreType.usesExternalBrowser();
			title = getString(R.string.info_help_oald);
			// Each key of the map adds one entry with the same help title.
			list.add(new InfoItem(title));
        }

        StoreType.supportsUpdates();
        String howto = getString(R.string.info_how_to);
        list.add(new InfoItem(howto, 3));

        ContentSourceFactory.supportsNews();
        if (SettingsActivity.isNewsEnabled(this))
			list.add(new NewsItem(getString(R.string.news_title), this));

		list.add(new InfoItem(getString(R.string.shdd_about), 0));

		// The items go through a TextSizeAdapter, and the list then takes focus and is told its
		// data changed.
		TextSizeAdapter adapter = new TextSizeAdapter(this, list);
		listView.setAdapter(adapter);
		if (listView != null && listView.getAdapter() != null) {
			listView.requestFocus();
			((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
		}
	}
}
