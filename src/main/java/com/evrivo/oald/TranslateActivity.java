/*
 * Shows one dictionary article at a time in a web view inherited from TranslateProgressActivity.
 * The word to show comes from the intent, and each load ends in refreshView. Moves through the
 * word history use the prev/next buttons or a horizontal swipe on the SwitcherLayout, and both go
 * through switchPage to the pager. The favourites button opens a folder dialog that adds the
 * displayed word, and a sound purchase prompt gets its BillingManager through findEntry. Results
 * of other screens come back through onActivityResult, forwarded by TabGroupActivity when this
 * screen runs in a tab.
 */
package com.evrivo.oald;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;

import com.oxford.oald.common.gp.R;
import com.evrivo.core.AppHelper;
import com.evrivo.core.BaseGestureListener;
import com.evrivo.core.WordItem;
import com.evrivo.core.favorites.FavoriteAdder;
import com.evrivo.core.favorites.FavoritesManager;
import com.evrivo.core.favorites.FolderDialog;
import com.evrivo.core.StoreType;
import com.evrivo.oald.billing.BillingManager;
import com.evrivo.oald.billing.ProductLookupActivity;
import com.evrivo.oald.widget.AddFavoritesDialog;
import com.evrivo.oald.widget.SwitcherLayout;

/**
 * Article screen. "type" 101 brings a WordItem as "item"; otherwise "word", "dictId", "wordId"
 * and "label" name the word, or "dict" asks for "word" in the current dictionary. Back and forward
 * move through the word history, whose index 0 is the newest word, by button or by swipe. The
 * result is code 3 with the word shown last as "item".
 */
public class TranslateActivity extends TranslateProgressActivity implements View.OnClickListener, FavoriteAdder, EntryLookup
{
	final Handler handler = new Handler();
	boolean hideElements;
	private ImageButton prevButton;
	private ImageButton nextButton;
	private View showAllButton;
	private BillingManager billing;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		appHolder = ((LaunchApplication)getApplication()).getHolderFor(this);
		// If the helper closes the screen, nothing else here runs, so no view or listener is set
		// up.
		if (AppHelper.closeIfNotLast(this, appHolder))
			return;

		setContentView(R.layout.translate_activity);
		initTranslate(new TranslateWordSelectionListener(this));
		// The article's script tells through this object whether it has elements to hide.
		webView.addJavascriptInterface(new TranslateJsBridge(this), "evrivo");

		final SwitcherLayout switcher = (SwitcherLayout)findViewById(R.id.switcher);
		switcher.setSwitchListener(new PageSwipeListener(this));
		// Each callback returns false, so the switcher only watches the drag and fling and the
		// touch is not consumed.
		switcher.setGestureDetector(new GestureDetector(this, new BaseGestureListener() {
			public boolean onDown(MotionEvent e) {
				switcher.resetDrag();
				return false;
			}

			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				switcher.trackDrag(e1, e2);
				return false;
			}

			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				switcher.detectHorizontalFling(e1, e2);
				return false;
			}

			public boolean onSingleTapUp(MotionEvent e) {
				return false;
			}
		}));

		prevButton = (ImageButton)findViewById(R.id.btn_prev);
		nextButton = (ImageButton)findViewById(R.id.btn_next);
		showAllButton = findViewById(R.id.btn_show_all);
		prevButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		// The show-all button gets its own listener; the other buttons share this activity's
		// onClick.
		showAllButton.setOnClickListener(new SettingsToggleClickListener(this));
		findViewById(R.id.btn_favorites).setOnClickListener(this);

		Intent intent = getIntent();
		// Exactly one lookup starts. A WordItem in "item" wins, then the "dict" search by text,
		// and otherwise the word is sent with its dictionary id, word id and label. -1 stands for
		// an id that is absent.
		if (intent.getIntExtra("type", 0) == 101)
			appHolder.lookupWord((WordItem)intent.getSerializableExtra("item"));
		else if (intent.getBooleanExtra("dict", false))
			appHolder.searchWord(intent.getStringExtra("word"));
		else
			appHolder.sendWordMessage(intent.getStringExtra("word"), intent.getIntExtra("dictId", -1),
					intent.getIntExtra("wordId", -1), intent.getStringExtra("label"));
	}

	/**
	 * A link followed in an additional article comes back as "url" and is opened here.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// billing is set only once findEntry has run, so purchase results are forwarded only after
		// a prompt asked for it.
		if (billing != null)
			billing.onActivityResult(requestCode, resultCode, data);
		// Only a successful request 201 carries a "url" to open.
		if (requestCode == 201 && resultCode == RESULT_OK)
			pager.handleUrl(this, data.getStringExtra("url"));
	}

	/**
	 * The billing of the sound purchase prompt, which gets the purchase results of this screen.
	 */
	public BillingManager findEntry(String sku)
	{
		// Samsung store builds get a BillingManager; any other store gets a ProductLookupActivity.
		// The result is also kept in billing for onActivityResult.
		return billing = StoreType.containsDefault(StoreType.SAMSUNG, StoreType.SAMSUNG_NODRM)
				? new BillingManager(this, sku) : new ProductLookupActivity(this, sku);
	}

	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.btn_prev:
				switchPage(PageDirection.BACK);
				break;
			case R.id.btn_next:
				switchPage(PageDirection.FORWARD);
				break;
			case R.id.btn_favorites:
				// A dialog needs the window of the tab host when this screen runs inside one.
				AddFavoritesDialog dialog = new AddFavoritesDialog(AppHelper.getRootActivity(this),
						FavoritesManager.queryFolders(this), this, pager.getDisplayItem());
				dialog.setCallback(new FolderDialog(this, new FavoritesManager()));
				dialog.show();
				break;
		}
	}

	public void addToFolder(Context context, WordItem item, long folderId)
	{
		// Adds to the given context's favourites rather than this screen's, so the dialog's
		// context is used.
		FavoritesManager.addFavorite(context, item, folderId);
	}

	/**
	 * Shows the current word again, so that changed view settings take effect.
	 */
	public void refresh()
	{
		appHolder.lookupWord(pager.getDisplayItem());
	}

	/**
	 * Runs after each article load, once the web view's tag holds the loaded word.
	 */
	void refreshView()
	{
		historyNavigation = false;
		// Called on every load, so the buttons always match the position in the history.
		pager.updateNavButtons(prevButton, nextButton);
		// Replacing the result each time means the caller receives the last article shown when
		// this screen closes.
		setResult(3, new Intent().putExtra("item", pager.getDisplayItem()));
		// The page answers through TranslateJsBridge.
		webView.loadUrl("javascript:HasHideableElements()");
		// Posted so the focus change runs after the current UI work.
		handler.post(new FocusRunnable(this));
	}

	/**
	 * The button that shows the hidden elements is offered only while the article has some.
	 */
	void setHideElements(boolean hide)
	{
		showAllButton.setVisibility(hide ? View.VISIBLE : View.GONE);
	}

	/**
	 * Shows every element of this article that the view settings hide.
	 */
	void cancelSettings()
	{
		pager.showAll();
		setHideElements(false);
	}

	/**
	 * BACK goes to the older word (a higher history index), FORWARD to the newer one.
	 */
	void switchPage(PageDirection direction)
	{
		// The flag is set before the pager moves, so the load it starts is seen as a history step.
		historyNavigation = true;
		if (direction == PageDirection.BACK)
			pager.next();
		else if (direction == PageDirection.FORWARD)
			pager.previous();
	}

	/**
	 * Slides the article out from where the finger left it towards the side of the swipe.
	 */
	static void slideOutPage(TranslateActivity activity, boolean forward, float distance)
	{
		View page = activity.webView;
		// The page starts at -distance and ends one page width off to the left (forward) or right.
		// For example, forward with distance 120 and width 480 slides from -120 to -480 over 300
		// ms.
		Animation slide = new TranslateAnimation(-distance, forward ? -page.getWidth() : page.getWidth(), 0, 0);
		slide.setDuration(300);
		page.startAnimation(slide);
	}

	/**
	 * The buttons are kept in step with the history, so they tell whether it has a word that way.
	 */
	static boolean hasPageTowards(TranslateActivity activity, boolean forward)
	{
		return (forward ? activity.nextButton : activity.prevButton).isEnabled();
	}
}
