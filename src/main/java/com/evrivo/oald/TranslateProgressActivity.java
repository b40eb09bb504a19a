/*
 * Common base of article screens, holding the dictionary holder, the TranslateImpl pager and the
 * web view. initTranslate wires the pager to the view and the holder and registers this screen.
 * The holder then calls back through showProgress, stopProgress, append and onTranslateFailed.
 * busy and historyNavigation are the state the holder and the pager read back through isBusy and
 * isHistoryNavigation.
 */
package com.evrivo.oald;

import android.view.View;
import android.webkit.WebView;

import com.oxford.oald.common.gp.R;
import com.evrivo.core.DictionaryManager;
import com.evrivo.translation.TranslateImpl;

/**
 * Base of the screens that show articles. The manager hands its article to the screen that last
 * registered, so each screen registers when it sets up its view and again whenever it resumes.
 * The layout must hold translate_web and progress_bar.
 */
public class TranslateProgressActivity extends ThemeActivity
{
	/**
	 * Set by the subclass before initTranslate, which passes it to the pager and registers with
	 * it.
	 */
	DictionaryManager appHolder;
	TranslateImpl pager;
	WebView webView;

	/**
	 * True from a history step until its article has loaded, so the article is not added to the
	 * history again.
	 */
	boolean historyNavigation;

	private WordSelectionListener callback;

	/**
	 * True while the progress is shown, that is while a translation runs.
	 */
	private boolean busy;

	/**
	 * Needs appHolder and the content view set first.
	 */
	final void initTranslate(WordSelectionListener listener)
	{
		webView = (WebView)findViewById(R.id.translate_web);
		pager = new TranslateImpl(this, appHolder);
		pager.setWebView(webView);
		pager.configureWebView(webView);
		pager.setCallback(listener);
		// Kept so a failed load can reach the same listener the pager got.
		callback = listener;
		appHolder.setTranslateActivity(this);
	}

	protected void onResume()
	{
		super.onResume();
		// Re-registering on every resume makes the holder deliver to the screen now in front, not
		// to one left behind it.
		appHolder.setTranslateActivity(this);
	}

	public boolean isClosing()
	{
		return isFinishing();
	}

	public boolean isBusy()
	{
		return busy;
	}

	/**
	 * No screen plays an article's sound by itself; sounds play when tapped.
	 */
	public boolean isSoundEnabled()
	{
		return false;
	}

	public void showProgress()
	{
		busy = true;
		findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
	}

	public void stopProgress()
	{
		busy = false;
		findViewById(R.id.progress_bar).setVisibility(View.GONE);
	}

	public void append(String html)
	{
		// Article HTML produced by the holder is passed straight to the pager.
		pager.append(html);
	}

	/**
	 * Called on the loader thread, so the work is passed to the UI thread.
	 */
	public void onTranslateFailed()
	{
		runOnUiThread(new Runnable() {
			public void run() {
				// Clearing the flag here mirrors refreshView, so a failed history step does not
				// mark the next load as one.
				historyNavigation = false;
				stopProgress();
				callback.onLoadFailed();
			}
		});
	}

	/**
	 * An additional article sends a followed link back to its caller instead of opening it.
	 */
	public boolean isResultMode()
	{
		// Defaults to false, so an ordinary article opens followed links itself.
		return getIntent().getBooleanExtra("additional", false);
	}

	public boolean isHistoryNavigation()
	{
		return historyNavigation;
	}
}
