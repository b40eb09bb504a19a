/*
 * Background task that waits briefly and then fills the activity's similarWords list. The list
 * holds the whole input if that is a known dictionary word; otherwise it holds each
 * separator-split token that is known. onPostExecute then calls onNoWords for an empty list and
 * onDone otherwise, and subclasses supply both.
 */
package com.evrivo.oald;

import android.os.AsyncTask;

import com.evrivo.core.AppHelper;
import com.evrivo.core.WordItem;

import java.util.ArrayList;
import java.util.StringTokenizer;

abstract class SimilarWordsTask extends AsyncTask {
    private RealStartTranslateActivity activity;

    SimilarWordsTask(RealStartTranslateActivity activity) {
        super();
        this.activity = activity;
    }

    private ArrayList collectWords(StringTokenizer tokenizer) {
        // Tokens that fail the lookup are dropped and the others keep their order; the token count
        // is only the starting capacity.
        ArrayList words = new ArrayList(tokenizer.countTokens());
        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            if (isKnownWord(token)) {
                words.add(token);
            }
        }
        return words;
    }

    private boolean isKnownWord(String word) {
        WordItem lookup = this.activity.dictionary.getItemAt(word, -1, true);
        // A word counts only when the lookup returns a valid item and AppHelper judges that item
        // an exact match for the word.
        return AppHelper.isValidWord(lookup) && AppHelper.isExactMatch(this.activity.dictionary, lookup, word);
    }

    private Void findSimilarWords() {
        try {
            // The task waits 500 ms before looking anything up; an interrupt simply ends the wait
            // early.
            Thread.sleep(500);
        } catch (Exception e) {
        }
        // If the whole input is known, the list holds just that input; otherwise the input is
        // split at TranslateStrActivity.SEPARATORS and each piece is checked on its own.
        if (isKnownWord(this.activity.word)) {
            this.activity.similarWords = new ArrayList();
            this.activity.similarWords.add(this.activity.word);
        } else {
            this.activity.similarWords = collectWords(new StringTokenizer(this.activity.word, TranslateStrActivity.SEPARATORS));
        }
        return null;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return findSimilarWords();
    }

    protected abstract void onNoWords();

    protected abstract void onDone();

    @Override
    protected void onPostExecute(Object obj) {
        super.onPostExecute(obj);
        // doInBackground has already assigned similarWords before this runs, so the list is
        // non-null here.
        if (this.activity.similarWords.isEmpty()) {
            onNoWords();
        } else {
            onDone();
        }
    }
}
