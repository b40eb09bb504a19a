/*
 * Drives the WebView that shows translation results. It sets the view up with a JavaScript bridge
 * and a client, loads result HTML under a fixed base URL, and routes clicked URLs by scheme to the
 * DictionaryManager, dialogs or other activities. A position index into the shared WordHistory
 * backs previous/next browsing, and each move reloads that history entry through core.lookupWord.
 * setWebView must be called before clear, showAll, append or a self link is handled, because those
 * use the stored view directly.
 */
package com.evrivo.translation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.oxford.oald.common.gp.R;
import com.evrivo.core.AppHelper;
import com.evrivo.core.AppSettings;
import com.evrivo.core.DictionaryManager;
import com.evrivo.core.HelpPageLoader;
import com.evrivo.core.HelpPageStore;
import com.evrivo.core.UrlLauncher;
import com.evrivo.core.WordHistory;
import com.evrivo.core.WordItem;
import com.evrivo.core.loadbase.BaseLoader;
import com.evrivo.oald.AboutActivity;
import com.evrivo.oald.TranslateProgressActivity;
import com.evrivo.oald.WebImage;
import com.evrivo.oald.WordSelectionListener;
import com.evrivo.oald.billing.PurchasePrompt;
import com.evrivo.oald.billing.PurchaseStateStore;
import com.evrivo.oald.settings.SettingsActivity;
import com.evrivo.sound.SoundType;

import java.net.URLDecoder;
import java.util.List;

public final class TranslateImpl {

	private WebView webView;
	/**
	 * Index into history used by next, previous and reloadCurrent; removeCurrent and info links
	 * reset it to 0.
	 */
	int position = 0;
	WordItem currentItem = null;
	private WordItem overrideItem = null;
	Activity activity;
	
	DictionaryManager core;
	String baseUrl;
	
    private WordHistory history;
    private Handler handler;
    
    WordSelectionListener callback;
    
    public TranslateImpl(Activity activity, DictionaryManager core)
    {
    	this.activity = activity;
    	this.core = core;
    	
    	handler = new ProgressHandler(this.activity);
    	
    	history = this.core.getHistory();
    	// File URI of the help page; handleUrl lets URLs starting with it load in the WebView.
    	baseUrl = Uri.fromFile(HelpPageStore.getHelpFile(this.activity)).toString();
    }

    public void configureWebView(WebView view)
    {
    	view.getSettings().setJavaScriptEnabled(true);
    	view.getSettings().setCacheMode(WebSettings.LOAD_NORMAL);
    	view.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
    	
    	// Page scripts reach the JavaScriptEvrivo bridge through the global name "Android".
    	view.addJavascriptInterface(new JavaScriptEvrivo(this, activity), "Android");
    	
    	view.setFocusable(true);
    	view.setFocusableInTouchMode(true);
    	
    	view.setWebViewClient(new TranslateWebViewClient(this));
    }
    
    public void setCallback(WordSelectionListener listener)
    {
    	this.callback = listener;
    }
    
    public void setWebView(WebView webView)
    {
    	this.webView = webView;
    }
    
    public void clear() {
    	webView.stopLoading();
    	// Loading empty HTML blanks the page, so old results don't stay visible while a new lookup
    	// runs.
    	webView.loadData("", "text/html", "UTF-8");
    }
    
    public WebView getWebView()
    {
    	return webView;
    }
    
    /**
     * Only a TranslateProgressActivity in result mode is affected: it stores the URL as the search
     * word, returns it as the "url" extra with RESULT_OK and finishes, and callers then return
     * true at once.
     */
    private boolean finishWithUrl(Activity a, String url) {
    	
    	if (a instanceof TranslateProgressActivity) {
    		TranslateProgressActivity tpa = (TranslateProgressActivity) a;
    		if (tpa.isResultMode()) {
        		core.setSearchWord(url);
        		Intent resultIntent = new Intent();
        		resultIntent.putExtra("url", url);
        		a.setResult(Activity.RESULT_OK, resultIntent);
        		a.finish();
        		return true;
    		}
    	}
    	
    	return false;
    }
    
    /**
     * Returns true when the URL was handled here or must not load. Only the app's own pages (as
     * onPageFinished knows them) return false, so the WebView loads nothing else.
     */
    public boolean handleUrl(Activity a, String url) {
        
        Uri u = Uri.parse(url);
        
        final String scheme = u.getScheme();
        // Playback stops for every scheme except table, so opening a table leaves sound running.
        if (!scheme.equals("table"))
        	stopPlayback();
        
        
        List<String> path = u.getPathSegments();

        // dict_id comes from the first path segment, so a path of /12/... gives 12; it stays 0
        // when the path is empty or not numeric.
        int dict_id = 0;
        
        try {
        	dict_id = Integer.parseInt(path.get(0));
        } catch (Exception ex) {
        	
        }
        
        if(scheme.equals("dict")) {
        	String lang = u.getQueryParameter("lang");
	
        	if (finishWithUrl(a, url))
        		return true;
        	
        	
			// History is trimmed through removeFirst(position) and position goes back to 0 before
			// the new search starts.
			String key = URLDecoder.decode(u.getFragment());
			removeCurrent();
			hideCallback();
			core.searchById(key, lang);
			
		} else if(scheme.equals("sound")) {
			 core.queueSound(dict_id, Integer.valueOf(u.getQueryParameter("id")));
		} else if(scheme.equals("extsnd")) {
			 String auth_str = u.getQueryParameter("extDixtId");
			 int auth_id = Integer.valueOf(auth_str);

			 // Percent signs are hidden during decoding and then restored, so a literal % in the
			 // phrase can't be read as an escape, while '+' still becomes a space.
			 String phrase = URLDecoder.decode(u.getFragment().replace("%", "<percentage>"))
					   .replace("<percentage>", "%");
			 
			 // Without full access only the purchase prompt appears. Sound plays if it is already
			 // ready, or if sound download is off in settings and the store is not disabled;
			 // otherwise the dialog below is shown.
			 if (!PurchaseStateStore.hasFullAccess(a))
				 PurchasePrompt.show(SoundType.fromId(activity, auth_id), activity);
			 else if (!SettingsActivity.isSoundDownloadEnabled(activity)
					 && !PurchaseStateStore.isDisabled()
					 || core.isSoundReady(auth_id))
				 core.playSound(activity, auth_id, dict_id, phrase);
			 else {
				 
				 // No dialog is built for a finishing activity; the URL still counts as handled.
				 if (activity.isFinishing())
					 return true;
				 
				 AlertDialog.Builder builder = new AlertDialog.Builder(AppHelper.getRootActivity(activity));
				 builder.setTitle(R.string.extsound_dialog_title);
				 // This flag picks both the message text and whether the negative button reads
				 // cancel or buy.
				 boolean isPromoPeriod = !PurchaseStateStore.isDisabled();
				 View v = activity.getLayoutInflater().inflate(R.layout.dialog_sound_msg, null);
				 ((TextView)v.findViewById(R.id.msg)).setText( 
						 isPromoPeriod ? R.string.extsound_dialog_msg : R.string.extsound_dialog_msg_demo );
				 builder.setView(v);
				 builder.setNegativeButton(isPromoPeriod ? R.string.extsound_dialog_btn_cancel : R.string.in_app_buy, new ConfirmDialogListener(this, isPromoPeriod));
				 builder.setPositiveButton(R.string.extsound_dialog_btn_ok, new DialogActionListener(this, isPromoPeriod, auth_id, dict_id,
						 phrase));
				 AlertDialog dialog = builder.create();
				 dialog.show();
			 }
		
		} else if(scheme.equals("link")) {
			String key = u.getFragment();
			
			// A self link only records the view's tagged WordItem as the current word, and nothing
			// is loaded.
			if (Boolean.parseBoolean(u.getQueryParameter("self"))) {
				Object tag = webView.getTag();
				if (tag != null && tag instanceof WordItem) {
					AppSettings.setCurrentWord((WordItem) tag);
				}
			} else {
				
				if (finishWithUrl(a, url)) 
					return true;
				
				int linkId = Integer.parseInt(u.getQueryParameter("id"));
				int linkTypeIndex = Integer.parseInt(u.getQueryParameter("type"));
				
		        // The type parameter is an ordinal index into NavigationAction; a value out of
		        // range throws.
		        NavigationAction action = NavigationAction.values()[linkTypeIndex];
		        // History and the callback are reset only when the engine holds the target
		        // dictionary.
		        if (core.getEngine().containsDictionary(dict_id)) {
		        	hideCallback();
		        	removeCurrent();
		        }
		        
		        core.handleLink(dict_id, linkId, action, key);
			}
			
		} else if(scheme.equals("info")) {
			String key = u.getFragment();
			
			position = 0;
			core.requestPosition(dict_id, key);
			
		} else if (scheme.equals("image")) {
			// The id is the part before the first underscore once slashes are removed, so
			// "/123_large.png" gives 123.
			Integer imgId = Integer.parseInt(u.getPath().replaceAll("/", "").split("_")[0]); //TODO check if it is possible to have negative id
			// While a download thread runs and the image is not ready, the click does nothing.
			if (!BaseLoader.isDownloadThreadRunning() || core.isImageReady(imgId)) {
				// A non-negative id whose image is not downloaded yet gets the download prompt;
				// other images open in the viewer.
				if (imgId >= 0 && !core.isImageReady(imgId)) {
					if (activity.isFinishing())
						return true;
					
					AlertDialog.Builder builder = new AlertDialog.Builder(AppHelper.getRootActivity(activity));
					builder.setTitle(R.string.extsound_dialog_title);
					View v = activity.getLayoutInflater().inflate(R.layout.dialog_sound_msg, null);
					TextView msg = ((TextView)v.findViewById(R.id.msg));
					String id_str = activity.getString(R.string.shdd_id_image_size1);
					String size = BaseLoader.getSizeName(Integer.parseInt(id_str));
					msg.setText(activity.getString(R.string.image_download_dialog_msg, size));
					builder.setView(v);
					builder.setNegativeButton(R.string.setting_sound_dialog_no, new ImageDownloadLaterListener(this));
					builder.setPositiveButton(R.string.setting_sound_dialog_yes, new ImageDownloadSettingsListener(this));
					
					AlertDialog dialog = builder.create();
					dialog.show();
					
				} else {
					Intent imageIntent = new Intent(activity, WebImage.class);
					imageIntent.putExtra("tag", "img");
					// The viewer gets an http URL with the same authority and path as the clicked
					// link.
					Uri imageUri = new Uri.Builder().scheme("http")
			                .encodedAuthority(u.getAuthority())
			                .encodedPath(u.getPath()).build();
					imageIntent.putExtra("url", imageUri.toString());
					activity.startActivity(imageIntent);
				}
			}
		} else if (scheme.equals("table")) {
			Intent imageIntent = new Intent(activity, WebImage.class);
			imageIntent.putExtra("tag", "table");
			// The table path is passed without its leading slash.
			imageIntent.putExtra("url", u.getPath().substring(1));
			activity.startActivity(imageIntent);
		} else if (scheme.equals("mailto")) {
			HelpPageLoader loader = new HelpPageLoader(activity);
			String subject = loader.getEmailSubject(activity);
			AboutActivity.sendFeedbackEmail(activity, url, subject);
			return true;
		} else if (scheme.equals("http") || scheme.equals("https")) {
			// Web links open outside the WebView, with the URL decoded first.
			UrlLauncher.openUrl(activity, URLDecoder.decode(url));
		} else return !url.startsWith("app://dict.translation/") && !url.startsWith(baseUrl);
		
		return true;
		    
    }
    
    /**
     * If the step passes the end of history, it is undone; with size 3 and position 2, position
     * goes to 3, fails the check and returns to 2.
     */
    public void next() {
    	position += 1;
    	if (position < this.history.getSize()) {
    		reloadCurrent();
    	} else
    		position -= 1;
    }
    
    public void previous() {
    	// A step below 0 is undone, so position never goes negative.
    	position -= 1;
		if (position >= 0)
    		reloadCurrent();
		else position += 1;
    }
    
    private void stopPlayback()
    {
    	// Playback stops only when a translator exists and translation is idle.
    	if (core.getActiveTranslator() != null && core.isTranslateIdle()) {
    		core.getActiveTranslator().stop();
    	}
    }
    
    private void reloadCurrent() {
    	// The view is blanked and playback stopped before the callback is cancelled and the entry
    	// at position is looked up.
    	clear();
    	stopPlayback();

    	WordItem item = this.history.getItem(position);
        hideCallback();
        core.lookupWord(item);
    }
    
    public void removeCurrent()
    {
        this.history.removeFirst(position);
        this.position = 0;
    }
    
    private void hideCallback()
    {
        if (callback != null)
        	callback.onLoadCancelled();
    }

    /**
     * With size 3, position 0 disables next, position 2 disables prev and position 1 enables both;
     * a single entry at position 0 disables both.
     */
    public void updateNavButtons(ImageButton prev, ImageButton next){
    	prev.setEnabled(true);
    	next.setEnabled(true);
    	
    	int size = this.history.getSize();
    	
    	if (position <= 0) {
    		if (size == 1) {
    			prev.setEnabled(false);
    			next.setEnabled(false);
    		} else
    			next.setEnabled(false);
    	} else if (position == size - 1)
    		prev.setEnabled(false);
    	else { 
    		prev.setEnabled(true);
    		next.setEnabled(true);
    	}
    }

    public WordItem getCurrentItem() {
    	return currentItem;
    }
    
    public WordItem getDisplayItem() {
		
		// A non-null override item wins over the globally stored current word; passing null to
		// setOverrideItem restores the default.
		return overrideItem != null ? overrideItem : AppSettings.getCurrentWord();
	}

	public void showAll() {
		// Runs the ShowAll function defined by the loaded page.
		webView.loadUrl("javascript:ShowAll()");
	}

	public void append(String result) {
		webView.loadDataWithBaseURL("app://dict.translation/", result, "text/html", "UTF-8", null);
	}

	public Handler getHandler() {
		return handler;
	}

	public void addToHistory(WordItem item)
	{
		history.pushRecent(item);
	}

	public void setOverrideItem(WordItem item) {
		overrideItem  = item;
	}
}
