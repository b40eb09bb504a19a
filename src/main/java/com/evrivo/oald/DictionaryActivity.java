/*
 * Runs the dictionary search tab, where text typed into the search box is turned into a list for
 * the list view. Mode 0 jumps the headword list to the typed word, and mode 1 builds a full-text
 * result list with one section per dictionary. Both modes fall back to spelling suggestions ("did
 * you mean"), and wildcard text is handed to a delayed runnable instead. The flags didMeanActive
 * and otherSearchActive mark that the list is not the plain headword list, and openWord, restore
 * and onPause read them. Mode, text and scroll position go to default shared preferences on pause
 * and are read back in onCreate.
 */
package com.evrivo.oald;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.oxford.oald.common.gp.R;
import com.evrivo.core.AppHelper;
import com.evrivo.core.AppSettings;
import com.evrivo.core.DictionaryIndex;
import com.evrivo.core.DictionaryManager;
import com.evrivo.core.OnStringSelectedListener;
import com.evrivo.core.SearchBoxController;
import com.evrivo.core.WordFormFinder;
import com.evrivo.core.WordItem;
import com.evrivo.core.WordNavigator;
import com.evrivo.core.WordSearcher;
import com.evrivo.core.adapter.SectionedWordAdapter;
import com.evrivo.core.adapter.WordListAdapter;
import com.evrivo.engine.WordListType;
import com.evrivo.oald.billing.PurchaseStateStore;
import com.evrivo.oald.settings.SettingsActivity;

import java.util.ArrayList;
import java.util.List;

public class DictionaryActivity extends ThemeActivity implements AdapterView.OnItemClickListener {
	ListView listView;
	EditText searchEdit;
	private ImageButton searchTopButton;
	private ImageButton historyButton;
	/**
	 * Comes from the application's getHolderFor in onCreate and supplies the engine, the session
	 * searcher and the data cache.
	 */
	DictionaryManager appHolder;
	/**
	 * Built over the holder's engine in onCreate. getWordList returns its current dictionary, so
	 * every search and list here works on the searcher it holds.
	 */
	WordNavigator wordListHolder;

	/**
	 * Created with no Looper argument, so it posts to the thread that built the activity. Its
	 * delays let a newer keystroke cancel a search that is still pending.
	 */
	private Handler handler = new Handler();
	private SearchRunnable searchRunnable;

	/**
	 * Set by startWordDetail when a word screen opens. onPause reads and clears it to decide
	 * whether to also store the other-search flag and hide the keyboard.
	 */
	boolean dirty;
	/**
	 * 0 is the headword prefix lookup and 1 is full-text search. It picks the search button
	 * background and the branches of search, openWord and restore, and is stored under "key_mode".
	 */
	int searchMode;
	private boolean didMeanActive;
	/**
	 * Cleared together with didMeanActive when a mode 0 search returns to the headword list or a
	 * mode 1 search starts.
	 */
	boolean otherSearchActive;

	private TextWatcher textWatcher = new SearchTextWatcher(this);
	/**
	 * Holds the text of the latest full-text search; openWord passes it to the opened item through
	 * setPhonetic.
	 */
	private String lastQuery;
	/**
	 * Read from preferences in onCreate, replaced when a full-text hit is opened, and written back
	 * on every pause.
	 */
	ScrollPosition savedPosition;

	private SearchBoxController searchBox;

	/**
	 * With no adapter yet, or when force is set, a new single-section adapter is built over the
	 * current word list; otherwise the existing adapter is only told its data changed.
	 */
	private void refreshList(boolean force) {
		WordListAdapter adapter = (WordListAdapter)listView.getAdapter();
		if (adapter == null || force) {
			showWordList(getWordList());
		} else
			adapter.notifyDataSetChanged();
	}

	/**
	 * Replaces the list with one section headed by the no-results text for the given searcher's
	 * current index.
	 */
	final void showNoResults(WordSearcher wordList) {
		IndexItem item = new IndexItem(getString(R.string.search_result_no), 1, wordList.getCurrentIndex());
		List<IndexItem> list = new ArrayList<IndexItem>(1);
		list.add(item);
		listView.setAdapter(new SectionedWordAdapter(this, wordList, list));
	}

	private OnStringSelectedListener selectPositionListener = new SelectPositionListener(this);
	private OnStringSelectedListener restorePositionListener = new RestorePositionListener(this);

	/**
	 * Each listener is wrapped in one reusable runnable whose text is set just before posting, so
	 * removeCallbacks can cancel the pending instance.
	 */
	private StringCallbackRunnable delayedSelectPosition = new StringCallbackRunnable(selectPositionListener);
	private StringCallbackRunnable delayedRestorePosition = new StringCallbackRunnable(restorePositionListener);

	/**
	 * The runnable is shared, so a second call before it runs overwrites the text it will deliver.
	 */
	private void postSearch(final StringCallbackRunnable runnable, final String query, final long delay) {
		runnable.text = query;
		handler.postDelayed(runnable, delay);
	}

	/**
	 * restore(-1) rebuilds the list for the new mode: the headword list in mode 0, or the
	 * no-results placeholder in mode 1 until a query runs.
	 */
	final void setSearchMode(int mode) {
		searchMode = mode;
		searchTopButton.setBackgroundResource(searchMode == 0 ? R.drawable.btn_search_xml : R.drawable.btn_search_full_text);
		restore(-1);
	}

	final void search(String query) {

		boolean hasQueryMatches = false;
		// This prefix opens the test-mode dialog and empties the box, and marks the query as
		// handled so no search runs for it.
		if (query.startsWith("*#testmode#")) {
			new TestModeDialog(getParent()).show();
			hasQueryMatches = true;
			searchEdit.setText("");
		}
		if (!hasQueryMatches) {
            // A wildcard search still waiting from earlier text is cancelled so only the newest
            // text can run.
            handler.removeCallbacks(searchRunnable);

			// Wildcard queries wait 1.5 seconds, so typing within that time replaces the pending
			// search instead of running each one.
			if (AppHelper.hasWildcard(query)) {
				searchRunnable.setWord(query);
				handler.postDelayed(searchRunnable, 1500);
			} else {
				switch (searchMode) {

					case 0: {
						// The query is stored first so onCreate can put it back in the box later.
						AppSettings.setSearchWord(query);

						DictionaryIndex index = appHolder.getEngine();
                        WordSearcher wordList = index.getSecondarySearcher();

						List<Integer> list = index.getDictionaryList();
						// With no dictionaries the query counts as matched, which skips the
						// suggestion step and goes straight to the position jump.
						if (list == null || list.isEmpty()) {
							hasQueryMatches = true;
						} else {
							// Only the first dictionary is checked. A match needs a found index of
							// 0 or more that isPrefixMatch accepts for the query.
							wordList.selectDictionary(list.get(0));
							int matchIndex = wordList.getWordByShowAndPartOfSpeech(query, null, false);
							hasQueryMatches = matchIndex >= 0 && wordList.isPrefixMatch(wordList.getWord(matchIndex), query);
						}
						// searchDidMean runs only when nothing matched. If it shows suggestions
						// the jump is skipped; if it finds none, the plain list path runs.
						if (hasQueryMatches || !searchDidMean(query)) {
							// Leaving a suggestion or other list requires resetting the searcher,
							// dropping the adapter and rebuilding before the position jump can
							// apply.
							if (otherSearchActive || didMeanActive) {
								getWordList().reset();
								listView.setAdapter(null);
								restore(-1);
								otherSearchActive = false;
								didMeanActive = false;
							}
							// Cancelling first and posting with a 200 ms delay means only the last
							// of several quick keystrokes moves the list.
							handler.removeCallbacks(delayedSelectPosition);
							postSearch(delayedSelectPosition, query, 200);
						}
						break;
					}

					case 1:
						AppSettings.setSearchWord(query);
						// An empty query, or an engine with no full-text dictionaries, leaves
						// hasQueryMatches false and ends in the no-results placeholder.
						if (!TextUtils.isEmpty(query)) {
							List<Integer> list = appHolder.getEngine().getFullTextSearchList();
							if (!list.isEmpty()) {
								this.otherSearchActive = false;
								this.didMeanActive = false;
								List<String> header = new ArrayList<String>(list.size());
								List<IndexItem> items = new ArrayList<IndexItem>(list.size());

								WordSearcher wordList = getWordList();
								// The current index is remembered so the same dictionary can be
								// selected again after the loops change it.
								int index = wordList.getCurrentIndex();
								wordList.reset();
								lastQuery = query;
								// sortByRelevance runs at most once, for the first dictionary
								// whose fullTextSearch returns 0.
								boolean unresolved = true;
								for (Integer dictId : list) {
									wordList.selectDictionary(dictId);
									// One heading per dictionary id is collected in list order;
									// the second loop pairs these headings with result lists
									// purely by that order.
									header.add(wordList.getCurrentRecord().getLocalizedText(AppHelper.getSwappedLanguageCode()));
									// prepareFullTextQuery may return null, in which case the raw
									// query is searched.
									String anchor = wordList.prepareFullTextQuery(query, dictId);
									if (anchor == null)
										anchor = query;

									int anchored = wordList.fullTextSearch(anchor);
									if (unresolved && anchored == 0) {
										wordList.sortByRelevance(wordList.getCurrentIndex(), query, wordList.prepareSortingResults(query));
										unresolved = false;
									}
								}

								int cnt = wordList.getListCount();
								boolean matches = false;
                                int headerIndex = 0;
								// Only lists of the regular-search type take part, and each one
								// uses up the next heading even when it is empty. For example,
								// with headings A and B, where list 0 has 3 words and list 2 has
								// none, one section "A" is made with count 4 for index 0, and B is
								// never shown.
								for (int num = 0; num < cnt; num++) {
									wordList.selectDictionary(num);
									if (wordList.getCurrentRecord().getType() != WordListType.eWordListType_RegularSearch)
										continue;

									int count = wordList.getCount();
									if (count > 0 && header.size() > headerIndex) {
										// The count passed is the word count plus one.
										IndexItem item = new IndexItem(header.get(headerIndex), count + 1, num);
										items.add(item);
										matches = true;
									}
									headerIndex += 1;
								}
								// Selecting the saved index again keeps the searcher on the
								// dictionary it showed before the search.
								wordList.selectDictionary(index);
								if (matches) {
									listView.setAdapter(new SectionedWordAdapter(this, wordList, items));
									// The restore-position listener is posted with empty text 10
									// ms after the new adapter is set.
									postSearch(delayedRestorePosition, "", 10);
									hasQueryMatches = true;
								} else {
									// With no non-empty section the query falls back to spelling
									// suggestions; if those fail too, the placeholder below is
									// shown.
									hasQueryMatches = searchDidMean(query);
								}
							}
						}
						if (!hasQueryMatches) {
							showNoResults(getWordList());
						}
						break;
				}
			}
		}
	}

	/**
	 * Returns true and shows a single "did you mean" section when spellingSearch yields rows. Otherwise
	 * it resets the list and reopens the current word.
	 */
	private boolean searchDidMean(String query) {
		boolean success = true;
		// Suggestions are taken from the navigator's current dictionary, selected before the
		// searcher is reset and queried.
		wordListHolder.selectCurrentDictionary();
		WordSearcher wordList = getWordList();
		wordList.reset();
		wordList.spellingSearch(query);
		if (wordList.getCount() > 0) {
			this.didMeanActive = true;
			List<IndexItem> items = new ArrayList<IndexItem>(1);
			items.add(new IndexItem(getString(R.string.search_did_mean), wordList.getCount() + 1, wordList.getCurrentIndex()));
			listView.setAdapter(new SectionedWordAdapter(this, wordList, items));
		} else {
			wordList.reset();
			wordListHolder.selectCurrentDictionary();
			success = false;
		}
		return success;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results for request codes 201 or 300 that were not cancelled rebuild the list, and
		// only in mode 0 while neither a suggestion list nor another list is shown.
		if ((requestCode == 201 || requestCode == 300) && searchMode == 0 &&
					!didMeanActive && !otherSearchActive && resultCode != Activity.RESULT_CANCELED) {
			restore(-1);

			// Result code 3 with an "item" extra moves the list to that item's sub-index and calls
			// takePendingWord, the same call onResume uses to pick a word up.
			if (resultCode == 3 && data != null) {
				WordItem item = (WordItem)data.getSerializableExtra("item");
				if (item != null) {
					restore(item.getSubIndex());
					AppSettings.takePendingWord();
				}
				if (searchMode == 1)
					search(searchEdit.getText().toString());
			}
		}
		// The watcher is detached while the box is emptied so clearing it does not start a search.
		if (SettingsActivity.shouldClearSearch(getApplicationContext())) {
			searchEdit.removeTextChangedListener(textWatcher);
			clearSearchText();
			searchEdit.addTextChangedListener(textWatcher);
		}

	}

	void hideKeyboard(EditText editText) {
		searchBox.hideKeyboard(editText);
	}

	/**
	 * Builds one section with no heading, marked selected, covering every word of the searcher's
	 * current index.
	 */
	void showWordList(WordSearcher wordList) {
		List<IndexItem> list = new ArrayList<IndexItem>(1);
		IndexItem item = new IndexItem(null, wordList.getCount(), wordList.getCurrentIndex());
		item.selected = true;
		list.add(item);
		listView.setAdapter(new SectionedWordAdapter(this, wordList, list));
	}

	// Opens the word typed in the search box, or just hides the keyboard when nothing matches.
	void openTypedWord() {
		WordItem item = getWordList().getItemAt(searchEdit.getText().toString(), -1, true);
		if (AppHelper.isValidWord(item))
			openWord(item);
		else
			hideKeyboard(searchEdit);
	}

	final synchronized WordSearcher getWordList() {
		return wordListHolder.getDictionary();
	}

	void toggleSearchMode() {
		setSearchMode(searchMode == 0 ? 1 : 0);
	}

	private void clearSearchText() {
		searchEdit.setText("");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The holder must be attached before the navigator and searcher are created, because both
		// use its engine.
		appHolder = ((LaunchApplication)getApplication()).getHolderFor(this);
		wordListHolder = new WordNavigator(appHolder.getEngine());
		searchRunnable = new SearchRunnable(this);
		new WordFormFinder(this.getApplicationContext());

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // The last saved scroll position is loaded from the two SavePosition keys, defaulting to
        // index 0 and offset 0.
        int spIndex = prefs.getInt("DictionaryActivity@SavePosition@index", 0);
        int spTop = prefs.getInt("DictionaryActivity@SavePosition@top", 0);
        savedPosition = new ScrollPosition(spIndex, spTop);

        setContentView(R.layout.dictionary_activity);
		listView = (ListView)findViewById(R.id.list);
		listView.setAdapter(new WordListAdapter(getApplicationContext(), getWordList()));
		listView.setOnItemClickListener(this);

		// The search box controller owns the edit text; the watcher and the action listener for
		// the typed word are attached through it.
		searchBox = new SearchBoxController(this);
		searchBox.addTextChangedListener(textWatcher);
		searchBox.setActionListener(new OpenTypedWordListener(this));

		searchEdit = searchBox.getEditText();

		listView.setOnScrollListener(new ListScrollListener(this));
		searchTopButton = (ImageButton)findViewById(R.id.serachTop);
		searchTopButton.setOnClickListener(new SearchTopButtonListener(this));
		historyButton = (ImageButton)findViewById(R.id.history);
		historyButton.setOnClickListener(new HistoryButtonListener(this));

		// setSearchMode has to run after the list view and search button exist, since it changes
		// the button and calls restore. When PurchaseStateStore.isDisabled() is true the mode is
		// forced to 0.
		int searchMode = PurchaseStateStore.isDisabled() ? 0 : prefs.getInt("key_mode", 0);
		setSearchMode(searchMode);

		// When the settings ask for a cleared search, the box is emptied with the watcher detached
		// and its compound drawables are removed. Otherwise the last stored search word is put
		// back.
		if (SettingsActivity.shouldClearSearch(getApplicationContext())) {
			searchEdit.removeTextChangedListener(textWatcher);
			clearSearchText();
			searchEdit.setCompoundDrawables(null, null, null, null);
			searchEdit.addTextChangedListener(textWatcher);
		} else {
			String searchWord = AppSettings.getSearchWord();
			searchEdit.setText(searchWord);
		}
		}

	/**
	 * In mode 0, items from a suggestion or other list are resolved through the session before
	 * opening. In mode 1, a tapped suggestion only replaces the box text, with the cursor at the
	 * end, while a full-text hit is resolved, marked compound, given the query and opened.
	 */
	final void openWord(WordItem item) {
		switch (searchMode) {
			case 0:
				if (didMeanActive || otherSearchActive) {
					item = appHolder.getSession().resolveItem(item);
				} else {
					WordItem.warmUp();
				}
				startWordDetail(item);
				break;
			case 1:
				if (didMeanActive || otherSearchActive) {
					searchEdit.setText(item.getKey());
					searchEdit.setSelection(item.getKey().length());
				} else {
					item = appHolder.getSession().resolveItem(item);
					if (item != null) {
						item.setCompound(true);
						item.setPhonetic(lastQuery);
						startWordDetail(item);

						// The first visible row and its pixel offset are saved at once; the offset
						// is 0 when the list has no child views.
						int firstVisible = listView.getFirstVisiblePosition();
						View firstChild = listView.getChildAt(0);
						int top = firstChild != null ? firstChild.getTop() : 0;
						savedPosition = new ScrollPosition(firstVisible, top);
						ScrollPosition.savePosition(savedPosition, PreferenceManager.getDefaultSharedPreferences(this));
					}
				}
				break;
		}
	}

	/**
	 * index -1 means rebuild the list. Any other value moves the list only when it differs from
	 * the current index and switchDirection succeeds.
	 */
	private void restore(int index) {
		switch (searchMode) {
			case 0:
				wordListHolder.selectCurrentDictionary();
				WordSearcher wordList = getWordList();
				if (index != -1 && wordList.getCurrentIndex() != index) {
					if (wordListHolder.isAvailable() && wordListHolder.switchDirection()) {
						refreshList(false);
						// After switching direction the list jumps to the top and the box is
						// emptied.
						listView.setSelection(0);
						searchEdit.setText("");
					}
				} else {
					refreshList(true);
				}
				break;
			case 1:
				// Mode 1 ignores the index and shows the no-results placeholder.
				showNoResults(getWordList());
				break;
		}
	}

	private void startWordDetail(WordItem item) {
		dirty = true;
		AppHelper.openTranslation(this, item);
	}

    @Override
    public void onItemClick(AdapterView adapterView, View view, int pos, long id) {
        // A pending wildcard search is cancelled so it cannot replace the list after an item is
        // opened.
        handler.removeCallbacks(this.searchRunnable);
        WordItem item = (WordItem)adapterView.getAdapter().getItem(pos);
        if (item != null)
            openWord(item);
    }

    @Override
	protected void onPause() {
		super.onPause();
		handler.removeCallbacks(searchRunnable);
		// The scroll position is written on every pause, whichever branch follows.
		ScrollPosition.savePosition(this.savedPosition, PreferenceManager.getDefaultSharedPreferences(this));
		// Both branches store the mode and the text. Only after a word screen was opened is the
		// other-search flag stored and the keyboard hidden, and clearing dirty sends the next
		// plain pause down the short path.
		if (dirty) {
			dirty = false;
			String text = searchEdit.getText().toString();
			boolean otherSearch = didMeanActive || otherSearchActive;

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("key_mode", searchMode);
			if (text != null)
				editor.putString("key_text", text);
			editor.putBoolean("key_other_search", otherSearch);
			editor.commit();

			hideKeyboard(searchEdit);
		} else {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("key_text", searchEdit.getText().toString());
			editor.putInt("key_mode", searchMode);
			editor.commit();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The history button shows only when the data cache holds at least one entry.
		historyButton.setVisibility(appHolder.getDataCache().getSize() > 0 ? View.VISIBLE : View.GONE);

        if (listView.getAdapter() != null)
            ((BaseAdapter)this.listView.getAdapter()).notifyDataSetChanged();

		WordItem item = AppSettings.takePendingWord();
		// A pending word that is not hidden moves the list to its sub-index.
		if (item != null && !item.isHidden()) {
			restore(item.getSubIndex());
			String text = searchEdit.getText().toString();
			searchEdit.setText(text);
		}
		// The box text follows the app's line height, capped at 20.
		searchEdit.setTextSize(Math.min(AppHelper.getLineHeight(), 20.0F));
		searchEdit.requestFocus();
		// The whole text is selected so the next typing replaces it.
		searchEdit.setSelection(0, searchEdit.getText().length());

		searchBox.showKeyboardDelayed(searchEdit);
	}
}
