/*
 * Process-wide settings and session state, held in static fields. loadSettings and saveSettings
 * copy the same eight persisted values to and from a SharedPreferences instance under matching
 * keys. The font size is read separately from the default preferences by loadFontSize, while the
 * language, words, display width and morphology flags live only in memory. Most accessors
 * synchronize on the class; the word, display-width and registered accessors do not.
 */
package com.evrivo.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class AppSettings {
    /**
     * Set only by markStarted; nothing in this class resets it.
     */
    private static boolean started = false;
    private static int fontSize;
    /**
     * Handed over once: takePendingWord returns it and clears it.
     */
    private static WordItem pendingWord;
    private static WordItem currentWord;
    /**
     * Stored under the key "r" and read back by loadSettings.
     */
    private static boolean registered = false;
    private static int displayWidth;
    private static String searchWord;
    /**
     * English until setLanguage is called; AppHelper swaps this value's byte order for the engine.
     */
    private static Language language = Language.English;
    private static int storageBase;
    private static int storageSound;
    private static int storageMorph;
    private static boolean soundBase;
    private static boolean wordBase;
    private static boolean morphBase;
    private static boolean showLoadKeyboard = true;
    private static boolean morphologyReady;
    private static boolean morphologyLibraryLoaded;

    public static synchronized void setSearchWord(String searchWord) {
        AppSettings.searchWord = searchWord;
    }

    /**
     * When a key is absent, the storage values default to 1, the three base flags to false, the
     * keyboard flag to true and the search word to empty. The font size and language are not
     * touched.
     */
    public static synchronized void loadSettings(SharedPreferences pref) {
        registered = pref.getBoolean("r", false);
        storageBase = pref.getInt("StorageBase", 1);
        storageMorph = pref.getInt("StorageMorph", 1);
        storageSound = pref.getInt("StorageSound", 1);
        soundBase = pref.getBoolean("SoundBase", false);
        wordBase = pref.getBoolean("WordBase", false);
        morphBase = pref.getBoolean("MorphBase", false);
        showLoadKeyboard = pref.getBoolean("ShowLoadKeyboard", true);
        searchWord = pref.getString("SearchWord", "");
    }

    public static void setCurrentWord(WordItem currentWord) {
        AppSettings.currentWord = currentWord;
    }

    public static synchronized void setLanguage(Language language) {
        AppSettings.language = language;
    }

    public static synchronized void setFontSize(int fontSize) {
        AppSettings.fontSize = fontSize;
    }

    /**
     * Reads from the default preferences and not from the file passed to loadSettings, and uses
     * 150 when no value is stored.
     */
    public static synchronized void loadFontSize(Context ctx) {
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);

        setFontSize(pref.getInt("font_size", 150));
    }

    /**
     * The keys mirror loadSettings, so saving and then loading restores the same values. commit
     * writes synchronously.
     */
    public static synchronized void saveSettings(SharedPreferences pref) {
        final SharedPreferences.Editor editor = pref.edit();
        editor.putString("SearchWord", getSearchWord());
        editor.putInt("StorageBase", getStorageBase());
        editor.putInt("StorageSound", getStorageSound());
        editor.putInt("StorageMorph", getStorageMorph());
        editor.putBoolean("SoundBase", isSoundBase());
        editor.putBoolean("WordBase", getWordBase());
        editor.putBoolean("MorphBase", getMorphBase());
        editor.putBoolean("ShowLoadKeyboard", isShowLoadKeyboard());
        editor.putBoolean("r", registered);
        editor.commit();
    }

    public static void setPendingWord(WordItem pendingWord) {
        AppSettings.pendingWord = pendingWord;
    }

    /**
     * Always returns false.
     */
    public static synchronized boolean isFeatureDisabled() {
        return false;
    }

    public static synchronized boolean isStarted() {
        return started;
    }

    public static synchronized void clearState() {
    }

    public static synchronized void markStarted() {
        started = true;
    }

    public static synchronized Language getLanguage() {
        return language;
    }

    public static synchronized void setMorphologyReady(boolean morphologyReady) {
        AppSettings.morphologyReady = morphologyReady;
    }

    public static synchronized boolean isMorphologyReady() {
        return morphologyReady;
    }

    public static synchronized void setMorphologyLibraryLoaded(boolean morphologyLibraryLoaded) {
        AppSettings.morphologyLibraryLoaded = morphologyLibraryLoaded;
    }

    /**
     * Reports the library-loaded flag, which is separate from isMorphologyReady.
     */
    public static synchronized boolean isNativeMorphology() {
        return morphologyLibraryLoaded;
    }

    private static synchronized int getStorageSound() {
        return storageSound;
    }

    public static synchronized void setStorageBase(int storageBase) {
        AppSettings.storageBase = storageBase;
    }

    public static synchronized int getStorageBase() {
        return storageBase;
    }

    public static synchronized void setStorageMorph(int storageMorph) {
        AppSettings.storageMorph = storageMorph;
    }

    public static synchronized int getStorageMorph() {
        return storageMorph;
    }

    public static synchronized void setSoundBase(boolean soundBase) {
        AppSettings.soundBase = soundBase;
    }

    private static synchronized boolean isSoundBase() {
        return soundBase;
    }

    public static synchronized void setWordBase(boolean wordBase) {
        AppSettings.wordBase = wordBase;
    }

    public static synchronized boolean getWordBase() {
        return wordBase;
    }

    public static synchronized void setMorphBase(boolean morphBase) {
        AppSettings.morphBase = morphBase;
    }

    public static synchronized boolean getMorphBase() {
        return morphBase;
    }

    public static boolean isRegistered() {
        return registered;
    }

    private static synchronized boolean isShowLoadKeyboard() {
        return showLoadKeyboard;
    }

    public static synchronized String getSearchWord() {
        return searchWord;
    }

    public static int getDisplayWidth() {
        return displayWidth;
    }

    public static void setDisplayWidth(int displayWidth) {
        AppSettings.displayWidth = displayWidth;
    }

    public static WordItem getCurrentWord() {
        return currentWord;
    }

    /**
     * A second call returns null until setPendingWord is called again.
     */
    public static WordItem takePendingWord() {
        WordItem result = pendingWord;
        pendingWord = null;
        return result;
    }

    /**
     * Stays 0 until loadFontSize or setFontSize runs.
     */
    public static synchronized int getFontSize() {
        return fontSize;
    }
}
