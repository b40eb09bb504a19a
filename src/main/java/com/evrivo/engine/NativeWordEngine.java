package com.evrivo.engine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;

import com.evrivo.jni.engine.Native;

import java.util.ArrayList;

import lombok.SneakyThrows;

/**
 * Interface to JNI dictionary engine instance 
 * 
 */
public final class NativeWordEngine implements DictionaryOpener {

    /**
     * One Native object per engine; nearly every call below passes that object's own getId() so
     * the native side addresses this instance.
     */
    Native nativeEngine;

    /**
     * Create new instance of JNI dictionary engine
     */
    public NativeWordEngine() {
        // The field has no initializer, so a new Native is always created here.
        if (nativeEngine == null) {
            nativeEngine = new Native();
        }
    }

    /**
     * Check whether list in this dictionary can be sorted
     * 
     * @param listIndex list index
     * @return true if list can be sorted
     */
    public final boolean isListSorted(final int listIndex) {
        return nativeEngine.isListSorted(nativeEngine.getId(), listIndex);
    }

    /**
     * Check whether list in this dictionary can show hierarchy
     * 
     * @param listIndex list index
     * @return true if list can show hierarchy
     */
    public final boolean hasHierarchy(int listIndex) {
        return nativeEngine.hasHierarchy(nativeEngine.getId(), listIndex);
    }

    /**
     * Calculate CRC32 on native side
     * 
     * @param buffer input data
     * @return CRC32
     */
    public final int CRC32(byte[] buffer, int length, int crc, boolean reset) {
        return nativeEngine.CRC32(buffer, length, crc, reset);
    }

    /**
     * Get index of word in current list by it headword
     * 
     * @param word headword
     * @return index of headword
     */
    public final int getWordIdByText(String word) {
        return nativeEngine.getWordByText(nativeEngine.getId(), word);
    }

    /**
     * 
     * Get "real global index"
     * 
     * @param idx index
     * @return real global index
     */
    public final int getRealGlobalIndex(int idx) {
        return nativeEngine.getRealGlobalIndex(nativeEngine.getId(), idx);
    }

    /**
     * Find index of word in current list that most similar to headword
     * 
     * @param word headword
     * @return index of word
     */
    public final int getMostSimilarWordId(String word) {
        return nativeEngine.getMostSimilarWordByText(nativeEngine.getId(), word);
    }

    /**
     * Check whether character is separator in current list
     * 
     * @param ch character code
     * @return true if character is separator
     */
    public final boolean isSeparator(int ch) {
        return nativeEngine.isSeparator(nativeEngine.getId(), ch);
    }

    /**
     * Do anagram search in current list
     * 
     * @param word search query
     * @return index of query result word
     */
    public final int doAnagramSearch(String word) {
        return nativeEngine.doAnagramSearch(nativeEngine.getId(), word);
    }

    /**
     * Do spelling search in current list
     * 
     * @param word search query
     * @return index of query result word
     */
    public final int doSpellingSearch(String word) {
        return nativeEngine.doSpellingSearch(nativeEngine.getId(), word);
    }

    /**
     * Do full-text search in current list
     * 
     * @param word search query
     * @return index of query result word
     */
    public final int doFullTextSearch(String word) {
        // The third argument is fixed at 100 for every full-text search; callers cannot change it.
        return nativeEngine.doFullTextSearch(nativeEngine.getId(), word, 100);
    }

    /**
     * Get index of current word sound by headword
     * 
     * @param word headword
     * @return index of sound
     */
    public final int getSoundIndexByText(String word) {
        return nativeEngine.getSoundIndexByText(nativeEngine.getId(), word);
    }

    /**
     * Recognize language of headword
     * 
     * @param word headword
     * @return index of language
     */
    public final int recognizeLanguage(String word) {
        return nativeEngine.recognizeLanguage(nativeEngine.getId(), word);
    }

    /**
     * Get index of word by link
     * 
     * @return index of word
     */
    public final int getIdByLink(int listIndex, int wordIndex, int linkIndex) {
        return nativeEngine.getIdByLink(nativeEngine.getId(), listIndex, wordIndex, linkIndex);
    }

    /**
     * Sort results of search by relevance
     * 
     * @param query search query
     * @param info additionaly info about search
     */
    public final int sortSearchListRelevant(int wordListIndex, String query, Object[] info) {
        // info is passed through as the caller's array; the trailing 2 is fixed for every call.
        return nativeEngine.sortSearchListRelevant(nativeEngine.getId(), wordListIndex, query, info, 2);
    }

    /**
     * Get index of word that mostly similar to show and part of speech
     * 
     * @param show headword in dictionary
     * @param partOfSpeech part of speech
     * @param isCaseSensitive is query case sensitive
     * @return index of word that mostly similar to show and part of speech
     */
    public final int getWordByShowAndPartOfSpeech(String show, String partOfSpeech,
            boolean isCaseSensitive) {
        return nativeEngine.getWordByShowAndPartOfSpeech(nativeEngine.getId(), show, partOfSpeech,
                isCaseSensitive);
    }

    /**
     * Get icon of word, scaled to a square
     * 
     * @param pictureIndex picture index
     * @param picHeight maximum side of icon in px
     * @param density scale factor
     * @return drawable in form of image
     */
    public final BitmapDrawable getWordDrawable(int pictureIndex, int picHeight, float density) {
        BitmapDrawable wordDrawable = null;
        // Same native call and arguments as getWordPicture; a null result means no picture, and
        // the method returns null.
        byte[] wordPictureRaw = nativeEngine.getWordPicture(nativeEngine.getId(), pictureIndex, 100);
        if (wordPictureRaw != null) {
            Bitmap wordPictureConverted = BitmapFactory.decodeByteArray(wordPictureRaw, 0,
                    wordPictureRaw.length);
            // width is kept only if the picture fits into picHeight on both sides
            int newSize = (int) ((wordPictureConverted.getWidth() <= picHeight
                    && wordPictureConverted.getHeight() <= picHeight ? wordPictureConverted.getWidth()
                    : picHeight) * density);
            // Both sides get newSize, so the icon is always square. A 40x30 picture with picHeight
            // 48 and density 1.5 becomes 60x60; 100x50 with picHeight 48 and density 2 becomes
            // 96x96. A fitting picture is sized from its width even when taller, so 20x40 gives 20
            // before scaling. The int cast drops fractions: width 33 at density 1.5 gives 49.
            Bitmap resizedBitmap = Bitmap.createScaledBitmap(wordPictureConverted, newSize,
                    newSize, true);
            // A picture that already has the new size comes back as the same bitmap, which stays.
            if (resizedBitmap != wordPictureConverted) {
                wordPictureConverted.recycle();
            }
            wordDrawable = new BitmapDrawable(resizedBitmap);
        }
        return wordDrawable;
    }

    /**
     * Prepare query for full-text search in dictionary
     * 
     * @param query initial query
     * @param direction initial direction
     * @return query prepared for FTS
     */
    public final String prepareFullTextQuery(String query, int direction) {
        return nativeEngine.prepareQueryForFullTextSearch(nativeEngine.getId(), query, direction);
    }

    /**
     * Load new instance of dictionary file to engine
     */
    @SneakyThrows
    @Override
    public final void open(String path, long start, long length) {
        // The engine id goes between the file and its start and length in this native call.
        int errorCode = nativeEngine.open(path, nativeEngine.getId(), start, length);
        if (errorCode != 0) {
            // @SneakyThrows lets this checked Exception leave open() undeclared; it carries no
            // message, so the native error code is not passed on.
            throw new Exception();
        }
    }

    /**
     * Prepare query for sorting search results
     * 
     * @param query initial query
     * @return query prepared for sorting search results
     */
    public final Object[] prepareSortingResults(String query, Object obj) {
        return nativeEngine.prepareQueryForSortingSearchResults(nativeEngine.getId(), query, obj);
    }

    /**
     * Get icon of word
     * 
     * @param pictureIndex picture index
     * @return icon of word
     */
    public final byte[] getWordPicture(int pictureIndex) {
        return nativeEngine.getWordPicture(nativeEngine.getId(), pictureIndex, 100);
    }

    /**
     * Get information about icon in form of array
     * 
     * @param pictureIndex picture index
     * @return array with information about icon
     */
    public final int[] getPictureInfo(int pictureIndex) {
        // getPictureInfo, getWordPicture and getWordDrawable all pass the same fixed 100 to the
        // native side.
        return nativeEngine.GetPictureInfo(nativeEngine.getId(), pictureIndex, 100);
    }

    /**
     * Get list of words
     * 
     * @param listIndex index of list
     * @return list of words
     */
    public final WordList getWordList(int listIndex) {
        // No native call is made here; listIndex is used as given by each WordList query.
        return new WordList(this, listIndex);
    }

    /**
     * Get index of word list
     * 
     * @param index index
     * @return index of word list
     */
    public final int getRealListIndex(int index) {
        return nativeEngine.getRealListIndex(nativeEngine.getId(), index);
    }

    /**
     * Get real variant index by type variant
     * 
     * @param typeVariant type variant
     */
    public final int getRealVariantIndex(int typeVariant) {
        return nativeEngine.getRealVariantIndexByTypeVariant(nativeEngine.getId(), typeVariant);
    }

    /**
     * Switch direction to new one 
     * 
     * @param direction new direction
     * @return true if direction was switched successfully
     */
    public final boolean switchDirection(String direction) {
        return nativeEngine.switchDirection(nativeEngine.getId(), direction);
    }

    /**
     * Set current word list
     * 
     * @param listIndex index of list
     * @return index of new list
     */
    public final int setCurrentWordlist(int listIndex) {
        return nativeEngine.setCurrentWordlist(nativeEngine.getId(), listIndex);
    }

    /**
     * Set catalog for current direction
     * 
     * @param catalogIndex index of catalog
     * @return index of catalog
     */
    public final int setCatalog(int catalogIndex) {
        return nativeEngine.setCatalog(nativeEngine.getId(), catalogIndex);
    }

    /**
     * Do fuzzy search in current list
     * 
     * @param query search query
     * @param type type of fuzzy search
     * @param perfectRatiat perfectRatiat
     * @return index of query result word
     */
    public final int doFuzzySearch(String query, int type, int perfectRatiat) {
        return nativeEngine.doFuzzySearch(nativeEngine.getId(), query, type, perfectRatiat);
    }

    /**
     * Compare 2 strings
     * 
     * @param str1 word 1
     * @param str2 word 2
     * @return comparison result
     */
    public final int compareStrings(String str1, String str2) {
        // No engine id here, unlike compareStringsIgnoreCase.
        return nativeEngine.strCmpA(str1, str2);
    }

    /**
     * Get headword by index in current word list
     * 
     * @param wordIndex index of word
     * @param variantIndex index of variant
     * @return headword
     */
    public final String getWordByIndex(int wordIndex, int variantIndex) {
        return nativeEngine.getWordByIndex(nativeEngine.getId(), wordIndex, variantIndex);
    }

    /**
     * Play sound of word by index 
     * 
     * @param soundIndex sound index
     * @param volumeLevel volume level
     */
    public final int playSoundByIndex(int soundIndex, int volumeLevel) {
        // Only soundIndex and volumeLevel vary; the two middle arguments are always 1 and -1.
        return nativeEngine.playSoundByIndex(nativeEngine.getId(), soundIndex, 1, -1, volumeLevel);
    }

    /**
     * Get scroll index for text in list
     */
    public final int getScrollIndex(int listIndex, String text) {
        return nativeEngine.getScrollIndex(nativeEngine.getId(), listIndex, text);
    }

    /**
     * Compare 2 strings ignoring case
     */
    public final int compareStringsIgnoreCase(String str1, String str2) {
        // The engine id is passed last here, after both strings, not first.
        return nativeEngine.strICmp(str1, str2, nativeEngine.getId());
    }

    /**
     * Get id of currently selected word list
     * 
     * @return id of current word list
     */
    public final int getCurrentWordList() {
        return nativeEngine.getCurrentWordList(nativeEngine.getId());
    }

    /**
     * Get information about currect style
     * 
     * @return information about current style
     */
    public final ArrayList getStyleInfo() {
        return nativeEngine.getStyleInfo(nativeEngine.getId());
    }

    /**
     * Get global index of currently selected word list
     * 
     * @return global index of word list
     */
    public final int getCurrentGlobalIndex() {
        return nativeEngine.getCurrentGlobalIndex(nativeEngine.getId());
    }

    /**
     * Close instance of dictionary engine
     */
    public final void close() {
        // Only guards against a null Native; the field is kept afterwards, so calls made after
        // close still use the same id.
        if (nativeEngine != null) {
            nativeEngine.close(nativeEngine.getId());
        }
    }

    /**
     * Get number of words in current word list
     * 
     * @return number of words
     */
    public final int getNumberOfWords() {
        return nativeEngine.getNumberOfWords(nativeEngine.getId());
    }

    /**
     * Get number of word lists
     * 
     * @return number of word lists
     */
    public final int getNumberOfLists() {
        return nativeEngine.getNumberOfList(nativeEngine.getId());
    }

    /**
     * Reset previous search
     */
    public final void resetSearch() {
        nativeEngine.resetSearch(nativeEngine.getId());
    }

    /**
     * Get current navigation path
     * 
     * @return current navigation path
     */
    public final ArrayList getCurrentPath() {
        return nativeEngine.getCurrentPath(nativeEngine.getId());
    }

    /**
     * Return currect word picture index
     * 
     * @return currect word picture index 
     */
    public final int getCurrentWordPictureIndex() {
        return nativeEngine.getCurrentWordPictureIndex(nativeEngine.getId());
    }

    /**
     * Do wildcard search in current word list
     * 
     * @param wordListIndex index of word list
     * @param query search query
     * @return index of query result word
     */
    public final int doWildCardSearch(int wordListIndex, String query) {
        return nativeEngine.prepareQueryAndDoWildCardSearch(nativeEngine.getId(), wordListIndex,
                query, 100, true, null);
    }

    /**
     * Return id of dictionary engine
     * 
     * @return id of dictionary engine
     */
    public final int getId() {
        // The same value is passed as the instance id to the native calls throughout this class.
        return nativeEngine.getId();
    }

    /**
     * Return currect word sound index
     * 
     * @return currect word sound index 
     */
    public final int getCurrentWordSoundIndex() {
        return nativeEngine.getCurrentWordSoundIndex(nativeEngine.getId());
    }

    public final boolean switchCurrentDirection() {
        return nativeEngine.switchCurrentDirection(nativeEngine.getId());
    }

    public final int getDictionaryMajorVersion() {
        return nativeEngine.getDictionaryMajorVersion(nativeEngine.getId());
    }

    public final int getDictionaryMinorVersion() {
        return nativeEngine.getDictionaryMinorVersion(nativeEngine.getId());
    }

    public final int getLanguageFrom() {
        return nativeEngine.getLanguageFrom(nativeEngine.getId());
    }

    public final void setCallback(final EngineCallback callback) {
        // setCallback, setHandler and setSpeexBuffer act on the Native object directly, without an
        // engine id.
        nativeEngine.setCallback(callback);
    }

    public final void setHandler(final Handler handler) {
        nativeEngine.setHandler(handler);
    }

    public final void setSpeexBuffer(final byte[] buffer, final int size) {
        nativeEngine.setSpeexBuffer(buffer, size);
    }

    public final void translateWord(final int index) {
        nativeEngine.translateWord(nativeEngine.getId(), index);
    }
}
