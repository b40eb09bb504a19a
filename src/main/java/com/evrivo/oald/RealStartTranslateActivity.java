/*
 * Entry screen for looking up text handed in from outside the app. It first checks access and may
 * leave for the home or registration screen. It then gets a ready dictionary holder and stops if
 * AppHelper.closeIfNotLast decides so. Text of more than one token is passed whole to
 * TranslateStrActivity. Otherwise a SimilarSearchResultTask runs against the current session, and
 * openFoundWords sends the words it found to an article or to a list.
 */
package com.evrivo.oald;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.oxford.oald.common.gp.R;
import com.evrivo.core.AppHelper;
import com.evrivo.core.DictionaryManager;
import com.evrivo.core.WordSearcher;
import com.evrivo.oald.billing.PurchaseStateStore;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Looks up the words of the text that StartTranslateActivity passes on as Intent.EXTRA_TEXT. A
 * text of several words goes to TranslateStrActivity; in a single word, one known word opens its
 * article, several are listed in SimilarItemsActivity.
 */
public class RealStartTranslateActivity extends ThemeActivity
{
	String word;
	WordSearcher dictionary;
	ArrayList similarWords;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Nothing bought and no trial running: the launcher's route decides, as for any start.
		if (!PurchaseStateStore.hasFullOrBasicAccess(this) && !PurchaseStateStore.isDisabled()) {
			AppHelper.openHomeOrRegistration(this);
			finish();
			return;
		}
		// Started from outside the app, so the engine may have to be loaded here.
		DictionaryManager appHolder = ((LaunchApplication)getApplication()).getReadyHolderFor(this);
		if (AppHelper.closeIfNotLast(this, appHolder))
			return;

		word = getIntent().getStringExtra(Intent.EXTRA_TEXT);
		// A text of several words is shown whole, for a word of it to be picked.
		if (new StringTokenizer(word).countTokens() > 1) {
			// All of the original intent's extras go along, including the EXTRA_TEXT itself.
			startActivity(new Intent(this, TranslateStrActivity.class).putExtras(getIntent()));
			finish();
			return;
		}
		setContentView(R.layout.real_start_translate_activity);
		// Read only after the length check, as the task below needs it and the multi-word path
		// does not.
		dictionary = appHolder.getCurrentSession();
		new SimilarSearchResultTask(this).execute();
	}

	void hideProgress()
	{
		findViewById(R.id.progress_bar).setVisibility(View.GONE);
	}

	void showNoResults()
	{
		((TextView)findViewById(R.id.text)).setText(R.string.search_result_no);
	}

	/**
	 * This screen closes once the words are shown elsewhere.
	 */
	static void openFoundWords(RealStartTranslateActivity activity)
	{
		// Exactly one word opens its article directly with sub-index -1; any other count is handed
		// to SimilarItemsActivity as a string list.
		if (activity.similarWords.size() == 1)
			AppHelper.openDictionaryWord(activity, (String)activity.similarWords.get(0), -1);
		else
			activity.startActivity(new Intent(activity, SimilarItemsActivity.class)
					.putStringArrayListExtra("words", activity.similarWords));
		activity.finish();
	}
}
