/*
 * Dispatches messages by their what code: translation blocks and control, the search lifecycle
 * (start, hits, finish), audio playback, and word lookup or display through the DictionaryManager
 * host. A search started by message 3 stores the request and may post message 5 carrying the
 * result position, which finishes it. The ready flag is read and written under the handler's lock.
 */
package com.evrivo.core;

import android.os.Handler;
import android.os.Message;

import com.evrivo.core.search.SearchRequest;
import com.evrivo.oald.TranslateProgressActivity;
import com.evrivo.translation.TranslationRenderer;
import com.evrivo.translation.block.Block;
import com.evrivo.translation.text.TextProcessor;

/**
 * 
 * Handler for search, translation, lookup and audio messages
 * 
 */
public final class SearchHandler extends Handler {

	private DictionaryManager host;

	public SearchHandler(final DictionaryManager host) {
		this.host = host;
	}

	private boolean ready = true;

	private synchronized void setReady(boolean ready) {
		this.ready = ready;
	}
	/**
	 * Posts an AudioPlayTask to host instead of playing here; AudioPlayer drops the clip if
	 * another one is still playing.
	 */
	public final synchronized void playAudio(final byte[] data, final int freq) {
		final String message = data.length + " - " + freq;
		host.post(new AudioPlayTask(host, data, freq));
	}
	
	public synchronized final boolean isReady() {
		return ready;
	}

	private SearchRequest currentSearch;
	private int hitCount;

	@Override
	public final void handleMessage(final Message msg) {
		// Every message reads word and position from its data bundle, though only some cases use
		// them.
		final String word = msg.getData().getString("word");		
		final int id = msg.getData().getInt("position");
		switch (msg.what) {
		
		case 1: // add a translation block
			Block block = (Block) msg.obj;
			if (host.activeTranslator instanceof TranslationRenderer) {
				((TranslationRenderer) host.activeTranslator).addBlock(block);
			}
			break;
		case 2: // translation control
			switch (msg.arg1) {
			// With arg1 0, host.translator becomes the active translator and is initialised.
			case 0:
				host.activeTranslator = host.translator;
				host.activeTranslator.init();
				break;
			// The translation task starts only while the progress activity is alive and not
			// finishing, and no translate task is running.
			case 65535:
				final TranslateProgressActivity activity = host.getTranslateActivity();
				if (activity != null && !activity.isFinishing()) {
					if (host.isTranslateIdle()) {
						host.translateTask = new TranslateTask(host);
						host.translateTask.execute(new TextProcessor[] { host.activeTranslator.openOutput() });
					}
				}
				break;
			}
			break;

		case 3: // start a search
			currentSearch = (SearchRequest) msg.obj;
			// Each new search resets ready to true and the hit counter to zero.
			setReady(true);
			hitCount = 0;
			{
				final WordSearcher searcher = host.engine.getPrimarySearcher();
				searcher.selectDictionary(currentSearch.dictionaryId);
				currentSearch.onStart();
				final String text = currentSearch.text;
				int position;
				switch (currentSearch.searchType) {
				case WILL_CARD:
					position = searcher.wildCardSearch(currentSearch.dictionaryId, text);
					break;
				case FUZZY:
					position = searcher.fuzzySearch(text, 100, 0);
					break;
				case ANAGRAM:
					position = searcher.anagramSearch(text);
					break;
				case SPELLING:
					position = searcher.spellingSearch(text);
					break;
				case FULL_TEXT:
					position = searcher.fullTextSearch(text);
					break;
				default:
					position = -1;
					break;
				}
				// A position of 0 sends no finish message here. Any other result, including -1
				// from an unknown search type, is posted as message 5 with the position in arg2.
				if (position != 0)
					sendMessage(Message.obtain(this, 5, 0, position));
			}
			break;
		case 4: // search hit
			hitCount++;
			if (null != currentSearch)
				currentSearch.onHit();
			break;
		case 5: // search finished, select the result position
			// Pending hit and finish messages are discarded, so the result is applied once and no
			// later hit follows it.
			removeMessages(5);
			removeMessages(4);
			int resultPosition = msg.arg2;
			if (null != currentSearch) {
				currentSearch.onFinish();
				currentSearch.setResult(resultPosition);
			}
			break;
		// After clearing ready this falls through to the shared break; messages 7 and 10 do
		// nothing.
		case 6:
			setReady(false);
		case 7:
		case 10:
			break;
		case 11: // play audio data
			playAudio(msg.getData().getByteArray("data"), msg.getData().getInt("freq"));
			break;
		/**
		 * Lookup a word
		 */
		case 12:
			WordItem item = (WordItem) msg.obj;
			host.lookupWord(item);
			break;
		/**
		 * set results for SHDD_CMD_ channel
		 */
		case 13:
			final int dictionaryId = msg.getData().getInt("dictId");
			// wordId defaults to -1 when the bundle has no entry for it.
			final int wordId = msg.getData().getInt("wordId", -1);
			final WordSearcher session = host.getCurrentSession();
			session.selectDictionary(dictionaryId);
			final WordItem found = session.getItemAt(word, wordId, true);
			if (found != null) {
				found.setSortKey(msg.getData().getString("label"));
				// An item whose position is -1 is not displayed. The translate activity is refreshed
				// instead, the same as when no item is found.
				if (found.getPosition() != -1) {
					host.displayWord(found);
				} else
					host.refreshTranslateActivity();
			} else
				host.refreshTranslateActivity();

			break;
		case 14: // make the item at the given position visible
			host.getSession();
			final int dictId = msg.getData().getInt("dictId");
			// Builds a hidden item holding only the dictionary id, the position from the bundle
			// and variant -1, and hands it to showWord.
			final WordItem visible = new WordItem();
			visible.setSubIndex(dictId);
			visible.setPosition(id);
			visible.setVariant(-1);
			visible.setHidden(true);
			host.showWord(visible);
			break;		
		default:
			super.handleMessage(msg);
			break;
		}
	}
}
