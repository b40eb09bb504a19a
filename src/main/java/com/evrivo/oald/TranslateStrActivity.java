/*
 * Shows a text handed in with the Intent as a tappable text view and looks up the article of a
 * tapped word. A single tap runs selectWordAt, which grows the tapped offset to the nearest
 * SEPARATORS on both sides, moves the one highlight span there and records the word in
 * currentSelection. The translate button later runs showSelectionArticle, which turns that word
 * into its base forms and either searches the only one or lets the user pick. The static helpers
 * take the activity as a parameter so the listener classes can reach its fields.
 */
package com.evrivo.oald;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.oxford.oald.common.gp.R;
import com.evrivo.core.AppHelper;
import com.evrivo.core.BaseGestureListener;
import com.evrivo.core.WordFormFinder;
import com.evrivo.core.WordSearcher;

import java.util.ArrayList;

/**
 * Shows the text given as Intent.EXTRA_TEXT. A tap highlights the word under the finger, the
 * button shows its article below the text, and a tap beside both hides the article again.
 */
public class TranslateStrActivity extends TranslateProgressActivity
{
	/**
	 * The characters SimilarWordsTask splits words at.
	 */
	static final String SEPARATORS = " .,!?;:()~/[]<>\n";

	/**
	 * Receives the touches of textView; only its single-tap handler changes the selection.
	 */
	GestureDetector gestureDetector;
	TextView textView;
	/**
	 * The shown text, kept so that spans can be added and removed on the same object that textView
	 * displays.
	 */
	Spannable spannable;
	/**
	 * The one highlight span, removed before a new one is placed so that at most one word is
	 * highlighted.
	 */
	Object selectedSpan;

	/**
	 * The word tapped last, and the one tapped before it, which a cancelled pick returns to.
	 */
	String currentSelection;
	String savedSelection;

	/**
	 * The current search session of appHolder.
	 */
	WordSearcher navigator;
	/**
	 * The base form whose article was searched last, either the only form or the one picked in the
	 * dialog.
	 */
	String selectedWord;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// appHolder is fetched before closeIfNotLast, which needs it to decide whether this
		// activity must close.
		appHolder = ((LaunchApplication)getApplication()).getHolderFor(this);
		// When closeIfNotLast is true, the rest of onCreate is skipped and no view is set up.
		if (AppHelper.closeIfNotLast(this, appHolder))
			return;

		setContentView(R.layout.translate_str_activity);
		initTranslate(new StrWordSelectionListener(this));
		navigator = appHolder.getCurrentSession();

		// Wrapped once in a SpannableString so later highlight spans can be set on it.
		spannable = new SpannableString(getIntent().getStringExtra(Intent.EXTRA_TEXT));
		textView = (TextView)findViewById(R.id.text);
		textView.setText(spannable);
		gestureDetector = new GestureDetector(this, new BaseGestureListener() {
			// Without claiming the down event, the detector would never see the up event that
			// makes a tap.
			public boolean onDown(MotionEvent e) {
				// Claims the touch, so the tap that follows reaches the detector.
				return true;
			}

			public boolean onSingleTapUp(MotionEvent e) {
				// getOffsetForPosition turns the touch point into the character offset that
				// selectWordAt starts from.
				selectWordAt(textView.getOffsetForPosition(e.getX(), e.getY()));
				return true;
			}
		});
		textView.setOnTouchListener(new StrGestureTouchListener(this));
		findViewById(R.id.parentFon).setOnTouchListener(new ClearSpanTouchListener(this));
		findViewById(R.id.btn_translate).setOnClickListener(new TranslateStrClickListener(this));
	}

	/**
	 * Does nothing at a separator.
	 */
	void selectWordAt(int offset)
	{
		int start = offset;
		int end = offset;
		// In "Hi, there" a tap at offset 5 ('h') moves start back to 4, since the character before
		// it is a space.
		while (start > 0 && SEPARATORS.indexOf(spannable.charAt(start - 1)) < 0)
			start--;
		// In the same text end moves to 9, the length, so the word is "there". A tap at offset 2
		// (the comma, just after "Hi") still selects "Hi", because start runs back to 0.
		while (end < spannable.length() && SEPARATORS.indexOf(spannable.charAt(end)) < 0)
			end++;
		// At offset 3 (the space) both loops stop at once, start equals end, and the old highlight
		// and selection stay as they were.
		if (start == end)
			return;

		if (selectedSpan != null)
			spannable.removeSpan(selectedSpan);
		selectedSpan = new BackgroundColorSpan(AppHelper.getHighlightColor(this));
		// Exclusive at both ends, so text inserted at the word's edges would not be highlighted.
		spannable.setSpan(selectedSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Set again so the view shows the changed span.
		textView.setText(spannable);
		// The previous word is kept before it is replaced, so a cancelled pick can go back to it.
		savedSelection = currentSelection;
		currentSelection = spannable.subSequence(start, end).toString();
	}

	/**
	 * The highlight is gone, so its article is hidden too.
	 */
	static void hideArticle(TranslateStrActivity activity)
	{
		activity.selectedSpan = null;
		activity.webView.setVisibility(View.GONE);
	}

	/**
	 * Shows the article of the tapped word's base form; several base forms are offered to pick
	 * from.
	 */
	static void showSelectionArticle(TranslateStrActivity activity)
	{
		// Before any word has been tapped, the button does nothing.
		if (activity.currentSelection == null)
			return;
		ArrayList forms = (ArrayList)new WordFormFinder(activity).baseForms(activity.currentSelection);
		// The article view is shown first, whether the form is searched directly or picked in the
		// dialog.
		activity.webView.setVisibility(View.VISIBLE);
		// Any other count, none included, goes to the picking dialog.
		if (forms.size() == 1) {
			activity.selectedWord = (String)forms.get(0);
			activity.appHolder.searchWord(activity.selectedWord);
		} else {
			// WordPickListener gets the same list, so a picked row index maps back to its form.
			new AlertDialog.Builder(activity)
					.setItems((String[])forms.toArray(new String[forms.size()]), new WordPickListener(activity, forms))
					.setOnCancelListener(new SelectionCancelListener(activity))
					.show();
		}
	}
}
