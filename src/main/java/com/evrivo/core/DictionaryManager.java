package com.evrivo.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.oxford.oald.common.gp.R;
import com.evrivo.core.history.HistoryStore;
import com.evrivo.core.search.SearchRequest;
import com.evrivo.engine.WordListType;
import com.evrivo.error.LoadException;
import com.evrivo.error.StorageException;
import com.evrivo.image.ImageCache;
import com.evrivo.jni.engine.Native;
import com.evrivo.oald.CustomHelpActivity;
import com.evrivo.oald.DownloadSelectedActivity;
import com.evrivo.oald.TranslateActivity;
import com.evrivo.oald.TranslateProgressActivity;
import com.evrivo.oald.billing.PurchaseStateStore;
import com.evrivo.core.loadbase.BaseLoader;
import com.evrivo.core.loadbase.OldBaseCleaner;
import com.evrivo.sound.SoundManager;
import com.evrivo.sound.remote.SoundFetcher;
import com.evrivo.translation.NavigationAction;
import com.evrivo.translation.TranslationRenderer;
import com.evrivo.translation.text.TextProcessor;
import com.torvibex.exfiles.ExpansionFileManager;

/**
 * Central controller for one dictionary engine. It owns the engine, the current search session,
 * the sound players, the picture cache and the handler that receives word and position messages.
 * post() sends all background work to the picture cache's single "loader" thread, so that work
 * runs in order.
 */
public final class DictionaryManager {
    private WordHistory history = new WordHistory();
    Context mContext;

    DictionaryIndex engine;
    /**
     * Translator currently used for articles.
     */
    TextProcessor activeTranslator;

    /**
     * Translator created during initialization.
     */
    TextProcessor translator;

    /**
     * Plays sounds stored in the dictionary base.
     */
    SoundManager soundPlayer;
    private ImageCache imageCache;

    private PictureCache pictureCache;

    /**
     * Demo mode seen by the last runInitTask() call. It is null until the first call, so the first
     * call always forces a reload.
     */
    private Boolean demoMode = null;

    public final TextProcessor getActiveTranslator() {
        return activeTranslator;
    }

    final Object sessionLock = new Object();

    public final ImageCache getImageCache() {
        return imageCache;
    }

    /**
     * Controller that holds the dictionary engine state and additional facilities.
     * <p/>
     * To run, use provided handler and init method.
     *
     * @see #notifyTranslatorReady()
     * @see #attachActivity(Activity)
     * @see #init(Context)
     * @see #initialize(boolean)
     */
    public DictionaryManager() {
        // Created here so the handler exists before initialize() hands it to the word lists and
        // sound players.
        handler = new SearchHandler(this);
    }

    public final void notifyTranslatorReady() {
        if (translator != null && translator instanceof TranslationRenderer) {
            ((TranslationRenderer) translator).loadStyles();
        }
    }

    DictionaryLoader baseState;

    /**
     * Attaches the given activity unless a running one is already attached.
     */
    public final DictionaryManager attachActivity(Activity activity) {
        // Only a missing or finishing activity is replaced, so the running one stays the target of
        // dialogs and screens opened by initialize().
        if (this.activity == null || this.activity.isFinishing()) {
            this.activity = activity;
        }
        return this;
    }

    Activity activity;

    /**
     * Loads settings from preferences and creates the base loader.
     */
    public final void init(Context context) {
        this.mContext = context;
        final SharedPreferences aPrefs = AppHelper.getSettingsPrefs(context);
        AppSettings.loadSettings(aPrefs);
        baseState = new DictionaryLoader(context);
    }

    /**
     * Loads the dictionary engine and its facilities unless it is already loaded
     * and no reload is forced.
     *
     * @return true if the engine is ready
     */
    public final boolean initialize(boolean forceInit) {
        if (isEngineLoaded() && !forceInit) {
            restoreState();
            return true;
        } else {
            // Only ERROR_NO yields a usable engine. The error states hand control to a message or
            // to the download screen, and every state except ERROR_NO returns false.
            switch (baseState.openDictionary()) {
                case ERROR_JNI:
                    // initialize() runs on InitTask's background thread, so the message and the
                    // finish() call are posted to the UI thread.
                    activity.runOnUiThread(new RegisterWrongRunnable(this));
                    break;
                case ERROR_COMMON:
                    openDownloadOrBase();
                    break;
                case ERROR_NO:
                    // Order matters here. The sound player and the image cache receive the
                    // engine in their constructors, and restoreState() needs the engine to find
                    // the saved direction.
                    engine = baseState.getEngine();
                    // Init sound services
                    initSound(forceInit);
                    // Init the picture bases
                    initImages(forceInit);
                    // A session from an earlier engine must not outlive a reload. The next
                    // getCurrentSession() opens a new one on this engine.
                    currentSession = null;
                    restoreState();

                    TextRenderer.init(mContext);
                    dataCache = new HistoryStore(mContext);
                    new OldBaseCleaner(mContext).removeOldBases(PurchaseStateStore.isDisabled());

                    engine.getPrimaryDictionary().setHandler(handler);
                    engine.getSecondaryDictionary().setHandler(handler);

                    /* Create and init all available translators. */
                    final TextProcessor[] translators = new TextProcessor[]{
                            new TranslationRenderer(mContext),
                    };

                    // There is only one translator, so it is both the initialization translator
                    // and the active one.
                    translator = translators[0];

                    String shdd_fallback = mContext.getString(R.string.shdd_fallback);
                    String shdd_fallback_sens = mContext.getString(R.string.shdd_fallback_sens);
                    for (TextProcessor trans : translators) {
                        if (trans instanceof TextProcessor)
                            trans.setSeparators(shdd_fallback, shdd_fallback_sens);
                    }
                    // Styles are loaded after the fallbacks are set and before the translator
                    // becomes active.
                    notifyTranslatorReady();
                    activeTranslator = translator;

                    // Loading word image from base
                    if (pictureCache == null) {
                        // Must exist before any post() call, because post() runs on this cache's
                        // loader thread.
                        pictureCache = new PictureCache(this);
                    } else {
                        // On a reload the loader thread is kept and only pictures from the earlier
                        // engine are dropped.
                        pictureCache.clearCache();
                    }

                    return true;
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * Initialize the picture bases (ImageCache) for DictionaryManager
     */
    public final synchronized void initImages(boolean forceInit) {
        // A forced init rebuilds the cache with the new engine and the current demo mode.
        // Otherwise only the handler is refreshed.
        if (imageCache == null || forceInit) {
            if (imageCache != null)
                imageCache.close();
            imageCache = new ImageCache(mContext, engine, PurchaseStateStore.isDisabled());
        }
        imageCache.refreshImages(handler);
    }

    /**
     * False while no image cache exists.
     */
    public final boolean isImageReady(int imageId) {
        return imageCache != null ? imageCache.hasImage(imageId) : false;
    }

    /**
     * Initialize SoundService for DictionaryManager
     */
    public final synchronized void initSound(boolean forceInit) {
        if (soundPlayer == null || forceInit) {
            if (soundPlayer != null)
                soundPlayer.close();
            soundPlayer = new SoundManager(mContext, engine, PurchaseStateStore.isDisabled());
        }
        soundPlayer.refreshSounds(handler);
    }

    /**
     * Asks the sound player about the given index; false when there is no sound player.
     */
    public final boolean isSoundReady(int index) {
        return soundPlayer != null ? soundPlayer.hasSound(index) : false;
    }

    /**
     * Checks if dictionary engine has been loaded and initialized properly
     */
    public final boolean isEngineLoaded() {
        // close() resets the engine to null, so the next initialize() loads it again.
        return engine != null;
    }

    /**
     * Selects specified direction id as an active one.
     */
    public final void selectDirection(int dirId) {
        // Requires a loaded engine, because getCurrentSession() returns null without one.
        getCurrentSession().selectDictionary(dirId);
    }

    /**
     * Runs on every successful initialize() and whenever the engine is already loaded. Defaults
     * are applied before the stored preferences are read, and the word history is cleared.
     */
    private void restoreState() {
        //get settings
        final SharedPreferences aPrefs = AppHelper.getSettingsPrefs(mContext);

        //set current direction
        final String activeDirection = aPrefs.getString("ActiveDirection", null);
        // Without a saved direction the session keeps its current direction.
        if (activeDirection != null) {
            // We have active dictionary in settings. Get index of current dictionary
            final int dirId = engine.findIndex(new WordRange(activeDirection));
            // Selects specified direction id as an active one
            selectDirection(dirId);
        }

        //set locale config
        AppSettings.setLanguage(Language.fromString(mContext.getString(R.string.locale)));
        final String searchWord = aPrefs.getString("SearchWord", "");
        AppSettings.setSearchWord(searchWord);
        AppSettings.markStarted();
        Display display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        //set screen width
        AppSettings.setDisplayWidth(display.getWidth());
        // read data from preferences to Settings
        AppSettings.loadFontSize(mContext);
        // clean words history
        history.clear();
    }


    /**
     * Follows a link to a word of the given dictionary.
     **/
    public final void handleLink(int dirId, int wordRef, NavigationAction action, String label) {
        // Negative ids are ignored. A dictionary id navigates the session, a help id opens the
        // help screen, and any other id opens a static word.
        if ((dirId >= 0) && (wordRef >= 0)) {
            if (engine.getDictionaryList().contains(dirId)) {
                final WordSearcher searcher = getCurrentSession();
                final int mapped = searcher.getIdByLink(dirId, wordRef, action.ordinal());
                // -1 means navigation found no target, so no message is sent.
                if (mapped != -1) {
                    // Change current dictionary
                    final Message msg = buildWordMessage(null, dirId, wordRef);
                    msg.getData().putString("label", label);
                    handler.sendMessage(msg);
                }
            } else {
                if (engine.getAdditionalInfoList().contains(dirId)) {
                    // Show the help page for this dictionary
                    final Intent intent = new Intent(translateActivity, CustomHelpActivity.class);
                    intent.putExtra("label", label);
                    intent.putExtra("helpFileName", StoreType.getCustomHelpPage());
                    AppHelper.getRootActivity(translateActivity).startActivity(intent);
                } else {
                    AppHelper.openAdditionalWord(translateActivity, label,
                            dirId, wordRef, label);
                }
            }
        }
    }

    /**
     * The base is tried first. If it has no sound, the sound is fetched over the network and the
     * result goes to a SoundErrorHandler bound to the given activity.
     */
    public final void playSound(Activity activity, int dirId, int page, String wordguid) {
        boolean playedFromBase = false;

        // Handler() binds to the calling thread's looper, so this method must be called on a
        // thread that has one.
        SoundErrorHandler handler = new SoundErrorHandler(this, activity);
        if (soundPlayer != null) {
            final int index = soundPlayer.findPosition(dirId, page, wordguid);
            if (index != -1) {
                post(new BaseSoundRunnable(this, dirId, page, index));
                playedFromBase = true;
            }
        }
        if (!playedFromBase) {
            SoundFetcher fetcher = SoundFetcher.getInstance();
            fetcher.requestSound(mContext, dirId, PurchaseStateStore.isDisabled(), wordguid, handler);
            Log.v("Oald", "play sound with internet (" + dirId + "," + wordguid + ")");
        } else {
            Log.v("Oald", "play sound with base");
        }
    }


    /**
     * @param onInitEnd receives a message when initialization succeeds
     * @param doInBack  forces reloading of the engine; it is also forced when
     *                  the demo mode has changed since the last run
     */
    public final void runInitTask(Handler onInitEnd, boolean doInBack) {
        // A reload is forced when the caller asks, on the first call, or when demo mode changed
        // since the last call. Example: first call with demoMode null forces a reload; a later
        // call with unchanged demo mode and doInBack false does not.
        boolean demoModeSwitched = false;
        if (demoMode == null) {
            demoModeSwitched = true;
        }
        if (!demoModeSwitched) {
            if (demoMode.booleanValue() != PurchaseStateStore.isDisabled()) {
                demoModeSwitched = true;
            }
        }

        if (demoModeSwitched) {
            demoMode = PurchaseStateStore.isDisabled();
        }

        new InitTask(this, doInBack || demoModeSwitched).execute(new Handler[]{onInitEnd});
    }

    /**
     * Requires an attached activity. Missing expansion files open their download screen, which
     * returns to this activity's intent, and this activity finishes. If bases exist, the base
     * loader takes over and this activity finishes. Otherwise the download screen opens with
     * request code 1 and this activity stays open to receive the result.
     */
    final void openDownloadOrBase() {
        final Activity current = activity;
        if (ExpansionFileManager.hasExpansionFiles(current) && !new ExpansionFileManager(current).areExpansionFilesPresent()) {
            new ExpansionFileManager(current).startDownloadActivity(current.getIntent());
            current.finish();
        } else if (BaseLoader.isDownloadThreadRunning()) {
            // Hand over to the base loader activity
            final Intent i = BaseLoader.createDownloadProgressIntent(current);
            current.startActivity(i);
            current.finish();
        } else {
            // Launch activity to select or download new dictionary when no suitable dictionary found
            final Intent i = new Intent(current, DownloadSelectedActivity.class);
            current.startActivityForResult(i, 1);
        }
    }

    public final void requestPosition(int dirId, String wordguid) {
        // Uses the engine's shared searcher switched to dirId, not the current session.
        final WordSearcher session = sessionForDictionary(dirId);
        final int pos = session.indexOfWord(wordguid);
        if (pos != -1) {
            handler.sendMessage(buildPositionMessage(dirId, pos));
        }
    }

    /**
     * Stops the current search and posts the given request to the handler.
     */
    public final void runSearch(SearchRequest req) {
        // The current search is stopped before the request is queued as message 3.
        getCurrentSession().reset();
        Message.obtain(handler, 3, req).sendToTarget();
    }

    public final void searchWord(String word) {
        // The item starts untracked, with sound on, at the list position the word was found at.
        // processWord() later sets tracking, and sets sound from the translate activity.
        final WordItem item = getCurrentSession().getWordItem(word, true);
        item.prepare();
        item.setPlaySound(true);
        item.setActive(false);
        processWord(item);
    }

    private String searchWord;

    public final void setSearchWord(String word) {
        this.searchWord = word;
    }

    /**
     * Sends sound piece to queue to be played. Since all threads right now queue their messages
     * to single thread, order of calls is not broken.
     *
     * @param soundStream
     * @param soundIndex
     * @param volumeLevel
     */
    public final void queueSpeex(WordSearcher searcher, int soundIndex, int volumeLevel, byte[] soundStream) {
        // A null soundStream plays without replacing the dictionary's speex buffer.
        post(new SpeexBufferRunnable(searcher, soundStream, soundIndex, volumeLevel));
    }

    private Message buildPositionMessage(int dirId, int listId) {
        // Message 14 carries the list position as "position" and the dictionary as "dictId".
        Message msg = Message.obtain(handler, 14);
        msg.getData().putInt("position", listId);
        msg.getData().putInt("dictId", dirId);
        return msg;
    }

    private Message buildWordMessage(String wordguid, int dirId, int pos) {
        // Message 13 carries "word", "dictId" and "wordId". A wordId of -1 means the word is given
        // by its title only.
        Message msg = Message.obtain(handler, 13);
        msg.getData().putString("word", wordguid);
        msg.getData().putInt("dictId", dirId);
        msg.getData().putInt("wordId", pos);
        return msg;
    }

    public final void setEngine(DictionaryIndex engine) {
        this.engine = engine;
    }

    private WordSearcher currentSession;

    /**
     * Synchronized so concurrent callers share one session. Returns null while no engine is
     * loaded.
     */
    public final synchronized WordSearcher getCurrentSession() {
        if (currentSession == null) {
            if (engine == null) {
                return null;
            }
            currentSession = engine.openFirstDictionary();
        }
        return currentSession;
    }

    public final WordSearcher getSession() {
        return engine.getSecondarySearcher();
    }

    private WordSearcher sessionForDictionary(int dirId) {
        // Changes the direction of the engine's shared searcher, so callers receive it already
        // switched.
        WordSearcher searcher = engine.getSecondarySearcher();
        searcher.selectDictionary(dirId);
        return searcher;
    }

    public final void queueSound(int dirId, int soundIndex) {
        final WordSearcher session = getCurrentSession();
        session.selectDictionary(dirId);
        queueSpeex(session, soundIndex, 0, null);
    }

    private Handler handler;

    public final void searchById(String title, String wordguid) {
        // A blank title or a null id is ignored.
        if (title == null || title.trim().equals("") || wordguid == null)
            return;
        final WordSearcher session = getCurrentSession();
        try {
            // The id must be a decimal int. Values above 2147483647 throw and are logged like any
            // other non-number.
            int unsignedId = Integer.parseInt(wordguid);
            final int directionId = engine.findByCode(unsignedId);
            // -1 means no direction has this id, so nothing is sent.
            if (directionId != -1) {
                session.selectDictionary(directionId);
                final Message msg = buildWordMessage(title, directionId, -1);
                handler.sendMessage(msg);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    TranslateProgressActivity translateActivity;

    public final void setTranslateActivity(
            TranslateProgressActivity translateActivity) {
        this.translateActivity = translateActivity;
    }

    public final void sendPosition(int dirId, int position) {
        handler.sendMessage(buildPositionMessage(dirId, position));
    }

    /**
     * Sends the word with the given dictionary and word ids to the handler, with an optional label.
     */
    public final void sendWordMessage(String title, int directionId, int position, String label) {
        Message msg = buildWordMessage(title, directionId, position);
        if (label != null)
            msg.getData().putString("label", label);
        handler.sendMessage(msg);
    }

    /**
     * Sends the given word item to the handler.
     */
    public final void sendWordItemMessage(WordItem word) {
        Message.obtain(handler, 12, word).sendToTarget();
    }

    public final void post(Runnable runnable) {
        // Requires pictureCache, which a successful initialize() creates (again after close()).
        pictureCache.post(runnable);
    }

    /**
     * Makes the word current and shows its article.
     */
    void showWord(WordItem word) {
        if (word != null) {
            AppSettings.setCurrentWord(word);
            processWord(word);
        }
    }

    void refreshTranslateActivity() {
        TranslateProgressActivity activity = translateActivity;
        if (activity != null && activity instanceof TranslateActivity) {
            ((TranslateActivity) activity).refresh();
        }
    }

    /**
     * Shows the word; a word without an article is handed back to the translate activity.
     */
    final void displayWord(WordItem word) {
        // A word with no list index and no article is returned to the translate activity as result
        // code 2 with "word" and "listId". A null word is ignored.
        if (word == null || (word.getPosition() == -1 && word.getEntry() == null)) {
            TranslateProgressActivity activity = getTranslateActivity();
            if (activity != null && word != null) {
                final Intent intent = new Intent().putExtra(
                        "word", word.getWord())
                        .putExtra("listId", word.getSubIndex());
                activity.setResult(2, intent);
                activity.finish();
            }
        } else {
            AppSettings.setCurrentWord(word);
            AppSettings.saveSettings(AppHelper.getSettingsPrefs(mContext));

            // Only dictionary words are added to the data cache; other list types are shown
            // without caching.
            if (word.getListType() == WordListType.eWordListType_Dictionary) {
                getDataCache().add(word);
            }
            processWord(word);
        }
    }

    synchronized final void processWord(WordItem word) {
        // Nothing happens without a translate activity, or while it is closing or busy.
        if (translateActivity == null || translateActivity.isClosing() || translateActivity.isBusy()) {
            return;
        }

        word.setActive(true);
        word.prepare();

        ((TranslationRenderer) translator).setWordItem(word);
        final boolean willPlay = translateActivity != null ? translateActivity.isSoundEnabled() : false;
        word.setPlaySound(willPlay);
        final WordSearcher session = getCurrentSession();
        session.selectDictionary(word.getSubIndex());

        if (!translateActivity.isBusy()) {
            translateActivity.showProgress();
            // The translation runs on the loader thread while holding sessionLock.
            post(new WordUpdateRunnable(this, session, word));
        }
    }

    private HistoryStore dataCache;

    TranslateTask translateTask;

    public final synchronized WordHistory getHistory() {
        return history;
    }


    public final TranslateProgressActivity getTranslateActivity() {
        return translateActivity;
    }

    /**
     * Releases the engine, the players and the loader thread. After this, isEngineLoaded() returns
     * false, and the next initialize() makes a new loader thread and new players for post() work
     * and sounds.
     */
    public final void close() {
        if (engine != null) {
            engine.close();
            engine = null;
        }
        if (pictureCache != null) {
            pictureCache.close();
            pictureCache = null;
        }
        if (soundPlayer != null) {
            soundPlayer.close();
            soundPlayer = null;
        }
        if (imageCache != null) {
            imageCache.close();
            imageCache = null;
        }
        Native.clearIndex();
    }

    public final synchronized HistoryStore getDataCache() {
        return dataCache;
    }

    public final String getSearchWord() {
        return searchWord;
    }

    public final boolean isTranslateIdle() {
        // True when no task exists or the task is not running.
        return translateTask == null || translateTask.getStatus() != AsyncTask.Status.RUNNING;
    }

    public final DictionaryIndex getEngine() {
        return engine;
    }

    public final Handler getHandler() {
        return handler;
    }

    public final void lookupWord(WordItem word) {
        if (word != null) {
            WordItem.isSealed();
            // The article is looked up only when missing. Storage and load failures are logged,
            // and displayWord() then hands a word that still has no article and no index back to
            // the activity.
            if (word.getEntry() == null) {
                try {
                    word.setEntry(sessionForDictionary(word.getSubIndex()).analyzeMorphology(word.getWord()));
                } catch (StorageException e) {
                    e.printStackTrace();
                } catch (LoadException e) {
                    e.printStackTrace();
                }
            }
            displayWord(word);
        }
    }

}
