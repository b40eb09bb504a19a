package com.evrivo.engine;

/**
 * Represent word list
 * 
 */
public final class WordList {
    private NativeWordEngine engine;
    private int listIndex;

    WordList(NativeWordEngine engine, int listIndex) {
        this.engine = engine;
        this.listIndex = listIndex;
    }

    /**
     * Leaves engine null; any query on such a list throws NullPointerException.
     */
    public WordList() {}

    /**
     * Get localized text
     * 
     * @return localized text
     */
    public final String getLocalizedText(int uiLanguage) {
        // Unlike the other queries, no engine id is passed; listIndex goes first.
        return engine.nativeEngine.getListLocalizedText(listIndex, uiLanguage, 1);
    }

    /**
     * Get code of source language of list
     * 
     * @return code of source language
     */
    public final int getLanguageFrom() {
        return engine.nativeEngine.getListHeaderInt(engine.getId(), listIndex, 10);
    }

    /**
     * Get code of target language of list
     * 
     * @return code of target language
     */
    public final int getLanguageTo() {
        return engine.nativeEngine.getListHeaderInt(engine.getId(), listIndex, 11);
    }

    /**
     * Get word list type
     * 
     * @return word list type
     */
    public final WordListType getType() {
        // Codes outside the known table come back as Unknown or the full-text base kind, never
        // null.
        return WordListType.fromNativeCode(engine.nativeEngine.getListHeaderInt(engine.getId(),
                this.listIndex, 12));
    }

    /**
     * Check whether this word list in full-text search list
     * 
     * @return true if this word list in full-text search list
     */
    public final boolean isFullTextSearch() {
        return engine.nativeEngine.isFullTextSearchList(this.engine.getId(), this.listIndex);
    }
}
