/*
 * Runnable that starts a wildcard word search for the word given to setWord; setWord must be
 * called before run, since run reads the field.
 */
package com.evrivo.oald;

import com.evrivo.core.AppSettings;
import com.evrivo.core.search.SearchRequest;
import com.evrivo.core.search.SearchType;
import com.evrivo.core.search.WordSearchRequest;

final class SearchRunnable implements Runnable {
    private String word;
	private DictionaryActivity activity;

    SearchRunnable(DictionaryActivity activity) {
        this.activity = activity;
    }

    public final void setWord(String word) {
        this.word = word;
    }

    public final void run() {

        // Clear all holder data
        activity.wordListHolder.clear();

        // remember the search word
        AppSettings.setSearchWord(word);

        // The request carries the word list's current index, and each run builds a new SearchTask
        // because an AsyncTask can be executed only once.
        new SearchTask(activity).execute(new SearchRequest[] {
                new WordSearchRequest(word, SearchType.WILL_CARD,
                        activity.getWordList().getCurrentIndex())
        });
    }
}
