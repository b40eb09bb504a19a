/*
 * Bound service that answers Open Dictionary API requests arriving through a Messenger whose
 * handler is a RequestHandler. RequestHandler parses each request and calls back into the send
 * methods here. Each send method builds a reply Message with a "result" type and a "value" payload
 * and passes it to sendReply, which delivers it to the request's replyTo and then lets the handler
 * take the next pending request. The opened dictionary, its loader and the translation callback
 * are static, so every instance shares them; ensureDictionaryOpen must succeed before dictionary
 * or lookup is used.
 */
package com.evrivo.core.remote;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import com.oxford.oald.common.gp.R;
import com.evrivo.core.AppHelper;
import com.evrivo.core.AppSettings;
import com.evrivo.core.DictionaryIndex;
import com.evrivo.core.DictionaryLoader;
import com.evrivo.core.DictionaryManager;
import com.evrivo.core.LoadResult;
import com.evrivo.core.MorphResult;
import com.evrivo.core.TextRenderer;
import com.evrivo.core.WordSearcher;
import com.evrivo.engine.NativeWordEngine;
import com.evrivo.morphology.MorphologyResult;
import com.evrivo.oald.LaunchApplication;
import com.evrivo.oald.billing.PurchaseLevel;
import com.evrivo.oald.billing.PurchaseStateStore;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * Serves Open Dictionary API requests received through a Messenger.
 * Supported requests are morphology (base forms of a word) and translation
 * (as text or as an image of the rendered page).
 */
public class OpenDictionaryAPIService extends IntentService {
	private static DictionaryLoader dictionaryLoader;
	/**
	 * Assigned inside the mMessenger initializer, so it is set before the constructor body or
	 * onCreate runs.
	 */
	RequestHandler requestHandler;
    
    private Messenger mMessenger = new Messenger(requestHandler = new RequestHandler(this));
    static TranslationCallback translationCallback;

	static DictionaryIndex dictionary;

	/**
	 * Application context; it stays null until onCreate runs, and RequestHandler and
	 * ImageResultCallback read it.
	 */
	Context context;
	/**
	 * Current word list read by TranslateRequest; RequestHandler replaces it from
	 * dictionary.openFirstDictionary() at the start of each morphology or translate request.
	 */
	WordSearcher lookup;

	static {
		// Runs once, when the class is loaded.
		new ConstructorGuard((byte) 0);
	}

	public OpenDictionaryAPIService() {
		super("Open Dictionary API Service");
	}

	/**
	 * Posts a response
	 * */
	private void sendReply(Message request, Message response)
	{
		// The finally block runs processNext whether or not delivery succeeded, so a failed send
		// never stalls the pending requests; a null replyTo or a gone client is only logged.
		try {
			request.replyTo.send(response);
		} catch (Exception error) {
			Log.e("ODAPI Service", "[" + this.getPackageName() + "] Send response error", error);
		} finally {
			// Allow processing next message after replying this one
			this.requestHandler.processNext();
		}
	}

	/**
	 * Posts an error response
	 * */
	private void sendError(Message request, String title, String description)
	{
		Message response = Message.obtain();
		
		response.getData().putString("result", "error");
		// Error replies carry a two-element array, title first and description second.
		response.getData().putStringArray("value", new String[]{title, description});
		
		sendReply(request, response);
	}
	
	/**
	 * Posts an error response caused by client incompatibility
	 * */
	final void sendVersionError(Message request, int clientVersion, int minVersion) 
	{
		// For example, client version 3 against minimum 5 yields a description naming both
		// numbers; the title is the same as in sendBadParameter, so only the description tells the
		// two apart.
		String description = "Open Dictionary API of client with version \"" + clientVersion + "\" are not supported. " +
		"Min supported version: \"" + minVersion +
		"\". Please, checkout latest version of the Open Dictionary API library.";
		
		this.sendError(request, "Incorrect parameters", description);
	}
	
	/**
	 * Posts a response with morphology result
	 */
	final void sendMorphology(Message request, MorphResult result)
	{
	    Message response = Message.obtain();
	    response.getData().putString("result", "morphology");
	    // A null result, null matches or zero matches all give an empty String array under "value"
	    // instead of a two-level array.
	    if(result != null && result.matches != null && result.matches.length != 0) {
	    	MorphologyResult[] matches = result.matches;
	    	String[][] data = new String[matches.length][];
	    	for(int i = 0; i < matches.length; i++) {                       
	    		// Each row holds the base form followed by its forms; for base form "go" with
	    		// forms "went" and "gone" the row is {"go", "went", "gone"}.
	    		data[i] = new String[matches[i].forms.length + 1];
	    		data[i][0] = matches[i].baseForm;
	    		System.arraycopy(matches[i].forms, 0, data[i], 1, matches[i].forms.length);
	    	}
	    	// A String[][] goes in through putSerializable because Bundle has no typed setter for
	    	// two-level arrays.
	    	response.getData().putSerializable("value", data);
	    } else
	        response.getData().putStringArray("value", new String[0]);
	    this.sendReply(request, response);
	}

	/**
	 * Notify client that dictionary is not available
	 * */
	final void sendUnavailable(Message request, String description)
	{
		this.sendError(request, "A database of words is not available", description);
	}
	
	/**
	 * Posts a response
	 * */
	final void sendImage(Message request, String mode, Bitmap result)
	{
		Message response = Message.obtain();
		
		// Save requests parameters
		response.getData().putString("mode", mode);
		
		// Compress and save an image
		response.getData().putString("result", "translate");
		
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// The image is sent as PNG bytes under "value"; PNG is lossless, so the quality argument
		// 90 has no effect on it.
		result.compress(Bitmap.CompressFormat.PNG, 90, stream);
		response.getData().putByteArray("value", stream.toByteArray());
		
		this.sendReply(request, response);
	}

	/**
	 * Posts a response
	 * */
	final void sendTranslation(Message request, String mode, String html, String text)
	{
		Message response = Message.obtain();
	
		// Save requests parameters
		response.getData().putString("mode", mode);

		// Saving a translation
		response.getData().putString("result", "translate");
		// The reply pairs the rendered HTML with the plain text, in that order.
		response.getData().putStringArray("value", new String[]{html, text});
		
		this.sendReply(request, response);
	}
	
	/**
	 * Posts an error caused internal service error
	 * */
	final void sendInternalError(Message request, String message, Throwable throwable) 
	{
		Log.e("ODAPI Service", "[" + this.getPackageName() + "] " + message, throwable);
		this.sendError(request, "An internal error", message);
	}

	/**
	 * Posts a response with matched words
	 * */
	final void sendSimilar(Message request, ArrayList list)
	{
		Message response = Message.obtain();
		
		// Saving similar words
		response.getData().putString("result", "similar");
		// The list holds the words found by the fuzzy search in TranslateRequest.sendWordList.
		response.getData().putStringArrayList("value", list);
		
		this.sendReply(request, response);
	}
	
	/**
	 * Posts an error caused by incorrect parameters
	 * */
	final void sendBadParameter(Message request, String message, Throwable throwable)
	{
		Log.e("ODAPI Service", "[" + this.getPackageName() + "] " + message, throwable);
		this.sendError(request, "Incorrect parameters", message);
	}

	/**
	 * Returns true only when a dictionary is loaded. The purchase check runs first on every call.
	 * The dictionary is then loaded only when none is open yet or forceReload is set, so repeated
	 * requests reuse the static one. Every failure shows a toast and returns false.
	 */
	final boolean ensureDictionaryOpen(boolean forceReload)
	{
		boolean result;
		
		// Without a stored purchase level other than NONE, and without isYd201, access is refused
		// even if a dictionary is already open.
		if (PurchaseStateStore.getStoredState(this) == PurchaseLevel.NONE && !PurchaseStateStore.isYd201(this)) {
			AppHelper.showIconToast(this, this.getString(R.string.api_not_registered), R.drawable.icon);
			return false;
		}
		
		if (dictionary == null || forceReload) {
			LoadResult loadResult;
			
			// Loading default dictionary for the current slot
			loadResult = dictionaryLoader.openDictionary();
			// Only ERROR_COMMON counts as failure here; any other LoadResult goes on to getEngine,
			// and a null engine is caught by the check below.
			if (loadResult == LoadResult.ERROR_COMMON) {
				AppHelper.showIconToast(this, this.getString(R.string.no_dictionary), R.drawable.icon); 
				return false;
			}
			
			// Fetching recently loaded dictionary
			dictionary = dictionaryLoader.getEngine();

			NativeWordEngine engine = dictionary.getPrimaryDictionary();
			
			// The application's DictionaryManager is given the same engine; the cast requires the
			// application object to be a LaunchApplication.
			DictionaryManager appHolder = ((LaunchApplication) this.context.getApplicationContext()).getAppHolder();
			appHolder.setEngine(dictionary);
			appHolder.initImages(true);
			
			// Handler for notifications from the engine
			engine.setHandler(new UiHandler());
			
			// Callback receiving translation blocks from the engine
			translationCallback = new TranslationCallback(this);
			// The new callback replaces the static one; it is built only after dictionary is
			// assigned, because its constructor opens a word list from
			// OpenDictionaryAPIService.dictionary.
			engine.setCallback(translationCallback);
		}
		
		if (dictionary == null)
			AppHelper.showIconToast(this, this.getString(R.string.no_dictionary), R.drawable.icon);
		
		result = dictionary != null;
		
		return result;
	}

    /**
     * When binding to the service, we return an interface to our messenger
     * for sending messages to the service.
     */
    @Override
    public IBinder onBind(Intent intent) {
        // Every bound client gets the same Messenger, so all requests end up in the single
        // RequestHandler.
        return this.mMessenger.getBinder();
    }
    
    /**
     * Started intents do nothing here; requests arrive only through the bound Messenger.
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        // Set up dictionary
        this.context = this.getApplicationContext();
       
        // Settings are loaded before the loader is created, so refreshStatus below works on the
        // stored values.
        AppSettings.loadSettings(AppHelper.getSettingsPrefs(this.context));
        AppSettings.loadFontSize(this.context);

        // PreferenceListener forces a reload through ensureDictionaryOpen(true) when its key
        // changes.
        AppHelper.getSettingsPrefs(this.context).registerOnSharedPreferenceChangeListener(new PreferenceListener(this));
        
        // TextRenderer is initialized only when AppSettings reports that the app has not started.
        if (!AppSettings.isStarted())
        	TextRenderer.init(this.context);
        
        // Creating the loader of the current slot's dictionary; its check of the present bases
        // sets again the base flags that the stored settings have just replaced
        dictionaryLoader = new DictionaryLoader(this.getApplicationContext());
        dictionaryLoader.refreshStatus();
	}
}
