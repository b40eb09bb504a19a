/*
 * Shows the history stored in the holder's data cache through a cursor adapter. Tapping a row
 * rebuilds a WordItem from its word, part and language columns, finds it in that language's
 * dictionary and opens it, or switches to the dictionary tab when no position is found. Clearing
 * asks for confirmation first, and any result from a child is passed up before this activity
 * finishes. The back key acts only on key up and goes to the tab group parent when there is one.
 */
package com.evrivo.oald;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.oxford.oald.common.gp.R;
import com.evrivo.core.AppHelper;
import com.evrivo.core.DictionaryIndex;
import com.evrivo.core.DictionaryManager;
import com.evrivo.core.WordItem;
import com.evrivo.core.WordSearcher;
import com.evrivo.core.adapter.SearchCursorAdapter;
import com.evrivo.core.history.HistoryStore;

public class HistoryActivity extends ThemeActivity implements AdapterView.OnItemClickListener {
	private ListView listView;
	HistoryStore history;
	private DictionaryManager appHolder;
	private SearchCursorAdapter historyAdapter;
	private View clearButton;

	void showClearConfirmation() {
		// The dialog is built on the root activity returned by AppHelper. Both buttons are given
		// the same listener instance.
		AlertDialog.Builder builder = new AlertDialog.Builder(AppHelper.getRootActivity(this));
		builder.setTitle(R.string.shdd_history_clear_menu);
		builder.setMessage(R.string.clear_history_confirmation);
		HistoryDeleteConfirmListener listener = new HistoryDeleteConfirmListener(this);
		builder.setNegativeButton(R.string.shdd_register_dialog_cancel, listener);
		builder.setPositiveButton(R.string.shdd_register_dialog_ok, listener);
		builder.create().show();
	}

	void clearHistory() {
		history.clear();
		AppHelper.showIconToast(this, getString(R.string.shdd_history_clear),
				R.drawable.button_clear_history_white);
		// After clearing, it finishes when standalone, or when the tab group's shouldFinish allows
		// it.
		if (!isChild() || ((TabGroupActivity)getParent()).shouldFinish(this))
			finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any child result is handed to this activity's caller and the screen closes.
		setResult(resultCode, data);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		appHolder = ((LaunchApplication)getApplication()).getHolderFor(this);
		// When closeIfNotLast returns true, onCreate stops before any layout or adapter is set up.
		if (AppHelper.closeIfNotLast(this, appHolder))
			return;
        

        setContentView(R.layout.history_activity);
		setTitle(R.string.shdd_history);

		this.history = appHolder.getDataCache();
		this.listView = (ListView)findViewById(R.id.list);
		this.clearButton = findViewById(R.id.btn_clear_history);

		listView.setOnItemClickListener(this);
		// The cursor from queryAll belongs to the adapter and is closed in onDestroy.
		historyAdapter = new SearchCursorAdapter(this, history.queryAll());
		listView.setAdapter(historyAdapter);
        

		clearButton.setOnClickListener(new ClearHistoryClickListener(this));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both checks matter because onCreate can return early, leaving no adapter.
		if (historyAdapter != null && historyAdapter.getCursor() != null)
			historyAdapter.getCursor().close();
	}

	@Override
	public void onItemClick(AdapterView adapterView, View view, int position, long id) {
		Cursor c = (Cursor)((BaseAdapter)adapterView.getAdapter()).getItem(position);
		WordItem item = new WordItem();
		item.setKey(c.getString(c.getColumnIndex("word")));
		item.setPronunciation(c.getString(c.getColumnIndex("part")));
		int language = c.getInt(c.getColumnIndex("language"));
		DictionaryIndex index = appHolder.getEngine();
		WordSearcher wordList = appHolder.getSession();
		// A language code with no dictionary falls back to the first id in the engine's dictionary
		// list.
		int dictId = index.findByCode(language);
		if (dictId == -1)
			dictId = (Integer) index.getDictionaryList().get(0);
		// The sub-index and the order both take the dictionary id, and the session is switched to
		// it before the lookup.
		item.setSubIndex(dictId);
		item.setOrder(dictId);
		wordList.selectDictionary(dictId);
		if (item.getKey() != null && index.containsDictionary(dictId)) {
			String headword = wordList.lookupTranslation(wordList, item.getKey(), item.getPronunciation());
			int pos;
			// A non-empty headword from lookupTranslation is located with indexOfWord; otherwise
			// findIndex searches by key and part.
			if (!TextUtils.isEmpty(headword)) {
				pos = wordList.indexOfWord(headword);
				String current = wordList.getStringAt(pos, 2);
				// skip entries that match only loosely until the exact spelling or the end of the list
				for (; wordList.compareWords(headword, current) != 0 && wordList.compareStrings(headword, current) == 0
						&& pos != wordList.getCount() - 1; pos++, current = wordList.getStringAt(pos, 2)) {}
			} else {
				pos = WordSearcher.findIndex(wordList, item.getKey(), item.getPronunciation());
			}
			// The found index is used for both position and rank.
			item.setPosition(pos);
			item.setRank(pos);
			// The list's language pair.
			item.setLocation(wordList.getCurrentKey());
			item.setGroup(-1);
		}

		// A position of -1 opens the dictionary tab instead of a translation.
		if (item.getPosition() != -1)
			AppHelper.openTranslation(this, item);
		else
			AppHelper.switchToDictionaryTab(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed on key down so its action runs once, on key up.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			return true;
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isChild())
				((TabGroupActivity)getParent()).onBackPressed();
			else
				finish();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The clear button is disabled while paused and enabled again in onResume.
		clearButton.setEnabled(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		listView.requestFocus();
		clearButton.setEnabled(true);
	}
}
