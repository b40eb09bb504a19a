/*
 * Bridges Java to a native dictionary engine and receives the engine's callbacks while it renders
 * a translation. Each instance takes a numeric id from a static counter and passes it to the
 * native methods to pick its dictionary. The build* and add* callbacks wrap their arguments in
 * typed Block objects. sendBlockToParent then posts each block to the Handler and forwards it to
 * the EngineCallback, if one is set. Flags and counters for links, hide blocks, hide controls and
 * popup images persist between callbacks and decide each block's hidden state and indent;
 * flagTranslation(0) resets them. A handler must be set before the callbacks run, since every
 * block is posted to it.
 */
package com.evrivo.jni.engine;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.evrivo.core.AppHelper;
import com.evrivo.core.SearchHandler;
import com.evrivo.core.remote.UiHandler;
import com.evrivo.engine.EngineCallback;
import com.evrivo.translation.TextDirection;
import com.evrivo.translation.block.Block;
import com.evrivo.translation.block.TypedBlock;
import com.evrivo.translation.block.UrlBlock;

import java.util.ArrayList;

public class Native {

    /**
     * SEARCH_START, SEARCH_STOP and SEARCH_OVERFLOW are negative size values that doUpdateSearch
     * treats as control signals rather than as result counts.
     */
    private final static int SEARCH_START = -1;
    private final static int SEARCH_STOP = -2;
    public static long enginePtr = 0;
    private final static int SEARCH_OVERFLOW = -3;

    public native int CRC32(byte buffer[], int size, int crc, boolean moreBlocks); //gets a buffer and calculates the CRC32

    //native methods
    public native int getDictionaryMajorVersion(int id); //provides major dictionary version
    //search methods
    public native int doSpellingSearch(int id, String word); //spelling search
    public native int getWordByText(int id, String word); //gets word index by the word text
    public native byte[] getWordPicture(int id, int typeIndx, int wordIndx); //gets byte array with a picture
    public native int playSoundByIndex(int id, int typeIndx, int wordIndx, int soundIndx, int max);
    public native int doAnagramSearch(int id, String word); //anagram search
    public native void resetSearch(int id); //resets search
    public native int doFullTextSearch(int id, String word, int limit); //full text search
    public native String getHeaderString(int id, int index, int detail); //provides dictionary header string
    public native int doFuzzySearch(int id, String query, int max, int limit); //fuzzy search
    public native int getMarketingTotalWordsCount(int id);
    public native int prepareQueryAndDoWildCardSearch(int id, int limit, String query, int maxResults, boolean isFullText, Object object);
    public native int setCurrentWordlist(int id, int index); //set index of the current wordlist
    public native int getScrollIndex(int id, int index, String word); //get scrolled index from the word
    public native int setCatalog(int id, int wordlist);
    public native int getIdByLink(int id, int wordlist, int index, int link);
    public native ArrayList getCurrentPath(int id);
    public native int getCurrentIndex(int id);
    public native int getCurrentGlobalIndex(int id);
    public native int getRealGlobalIndex(int id, int realIndex);
    public native int getRealListIndex(int id, int realIndex);
    public native int getRealNumberOfVariants(int id);
    public native int getVisibleNumberOfVariants(int id, boolean flag);
    public native int localIndex2GlobalIndex(int id, int localIndex);
    public native int getRealVariantIndexByTypeVariant(int id, int typeIndex);
    public native void setSpeexBuffer(byte buffer[], int size);
    public native ArrayList getStyleInfo(int id);
    public native int getCurrentWordList(int id);
    public native int getCurrentWordSoundIndex(int id);
    public native int getCurrentWordPictureIndex(int id);

    public native int getWordByShowAndPartOfSpeech(int id, String word, String partOfSpeech, boolean flag);// gets the word index by the word text in provided part of speech
    public native int open(String path, int id, long start, long size);
    public native void close(int id);
    public native int strCmpA(String a, String b);
    public native int strICmp(String a, String b, int id);
    public native int recognizeLanguage(int id, String word);
    public native int getSoundIndexByText(int id, String word);

    public native String prepareQueryForFullTextSearch(int id, String text, int lang);
    public native int getNumberOfList(int id);
    public native int getNumberOfWords(int id);
    public native int getTypeCategory(int id, int wordlist);
    public native boolean isFullTextSearchList(int id, int wordlist);
    public native boolean hasPictures(int id, int wordlist);
    public native boolean isListHasSound(int id, int wordlist);//get boolean if object has a soundlist
    public native boolean isSeparator(int id, int ch);
    public native boolean hasHierarchy(int id, int wordlist);
    public native boolean isListSorted(int id, int typeIndex);

    public native int getHeaderInt(int id, int detail);
    public native String getListHeaderString(int id, int wordlist, int field, int fieldId);
    public native int getListHeaderInt(int id, int wordlist, int Id);

    public native Object[] prepareQueryForSortingSearchResults(int id, String word, Object object);
    public native int sortSearchListRelevant(int id, int key, String key2, Object[] objects, int result);
    public native String getWordByIndex(int id, int wordIndex, int variantIndex);
    public native int[] GetPictureInfo(int id, int wordlist, int index);
    public native int getLanguageFrom(int id);
    public native int translateWord(int id, int wordlist);
    public native boolean switchCurrentDirection(int id);
    public native boolean switchDirection(int id, String text);
    public native boolean isSymbolBelongToLanguage(int id, int symbol, int lang);

    public native boolean setLocalization(int id, int mode);
    public native boolean setLocalizationWithDetails(int id, int mode, String key);
    public native int getDictionaryMinorVersion(int id);
    public native int getLanguageTo(int id);
    public native boolean isDictionaryHasStress(int id);
    public native boolean isDictionaryHasTaboo(int id);
    public native int getMostSimilarWordByText(int id, String word);

    /**
     * Counter shared by all instances; each constructor takes the current value and advances it,
     * and clearIndex sets it back to 0 so later instances reuse ids from 0.
     */
    private static int nextId = 0;
    /**
     * Static guard for load, so the library is loaded at most once per process no matter how many
     * instances exist.
     */
    private static boolean loaded = false;
    private EngineCallback mCallback;
    private Handler mHandler;
    private Context mContext;
    /**
     * True between an opening and a closing link callback; popup image, image and text blocks read
     * it to decide isHidden.
     */
    private boolean mInLinkFlag = false;
    /**
     * True between an opening and a closing hide control; buildText treats text inside it as
     * visible.
     */
    private boolean mInHideControlFlag = false;
    /**
     * Number of hide blocks opened since the last reset; it is never decremented and serves as the
     * indent of hide blocks and hide controls.
     */
    private int currentHideId = 0;
    /**
     * Number of hide controls opened since the last reset, stored as each hide control's
     * endIndent.
     */
    private int currentHideControlId = 0;
	/**
	 * Title of the most recently opened hide block, copied into the next opened hide control.
	 */
	private String currentHideLabel;
	/**
	 * True between an opening and a closing popup image; it keeps text inside the popup visible.
	 */
	private boolean mInPopupImageFlag = false;

    /**
     * Handle passed as the first argument of the native methods, as getDictionaryLocalizedText and
     * getListLocalizedText do; fixed at construction.
     */
    private int id;

    public static void clearIndex() {
        nextId = 0;
    }

    /**
     * Post-increment returns the value before advancing: after a reset the first call gives 0 and
     * the second gives 1.
     */
    public static int getNextId() {
        return nextId++;
    }

    public int getId() {
        return id;
    }

    public Native() {
        this.id = getNextId();
    }

    /**
     * Only the first call has any effect; a later call with a different library name loads nothing.
     */
    public static void load(Context context, String libraryName) {
        if (!loaded) {
            AppHelper.loadNativeLibrary(context, libraryName);
        	// The flag is set only after the native load returns, so if loadNativeLibrary throws,
        	// the flag stays false and a later call tries again.
        	loaded = true;
        }
    }

    /** Sends a translation failure message to the handler. */
    public void buildWrong() {
        // Message code 10 carries no arguments or object; it goes only to the handler, not to the
        // callback.
        Message.obtain(mHandler, 10).sendToTarget();
    }

    /** Sends an info block to the handler. */
    public void addInfoBlock(String text, int id, String type, int length) {
        // The block is keyed by the native id and tagged with the info type, then delivered to
        // both the handler and the callback by sendBlockToParent.
        TypedBlock infoBlock = new TypedBlock(id, com.evrivo.translation.block.BlockType.EInfoBlock);
        infoBlock.infoType = type;
        sendBlockToParent(infoBlock);
    }

    public void addUiElement(String name, int pos, String type, int id) {
        // The UI element block is keyed by the position from native code and carries the element
        // type.
        UrlBlock urlBlock = new com.evrivo.translation.block.UrlBlock(pos,
                com.evrivo.translation.block.BlockType.EUiElement);
        urlBlock.elementType = type;
        sendBlockToParent(urlBlock);
    }

    /** Notifies the handler and callback of a translation state change; state 0 resets the parser state. */
    public void flagTranslation(int id) {
        // State 0 starts a fresh output, so every link, hide and popup flag and counter returns to
        // its initial value before the next callbacks arrive.
        if (id == 0) {
            mInLinkFlag = false;
            mInHideControlFlag  = false;
            mInPopupImageFlag = false;
            currentHideLabel = null;
            currentHideId = 0;
            currentHideControlId = 0;
        }
        // Message code 2 carries the state in arg1; the handler receives it before the callback's
        // onBlock.
        Message message = Message.obtain(mHandler);
        message.what = 2;
        message.arg1 = id;
        message.sendToTarget();
        if (mCallback != null) {
            mCallback.onBlock(id);
        }
    }

    // DOM callbacks.

    public void addPopupImage(String name, int pos, int isClosing, int startOffset, int dictionaryId, int imageNumber, String imageKey, int width, int height) {
    	boolean closing = (isClosing == 1);
    	// The flag is set on an opening tag and cleared on the closing one, so text callbacks in
    	// between see it as set.
    	mInPopupImageFlag = !closing;
        com.evrivo.translation.block.PopupImageBlock popupImageBlock =
            new com.evrivo.translation.block.PopupImageBlock(pos, com.evrivo.translation.block.BlockType.EBlockPopupImage);
        popupImageBlock.isClosing = closing;
        popupImageBlock.startOffset = startOffset;
        // A popup image that arrives outside a link is marked hidden.
        popupImageBlock.isHidden = !mInLinkFlag;
        popupImageBlock.dictionaryId = dictionaryId;
        popupImageBlock.imageNumber = imageNumber;
        popupImageBlock.imageKey = imageKey;
        sendBlockToParent(popupImageBlock);
    }

    public void buildImage(int pos, int startOffset, int endOffset, int isClosing, int width, int height, int dictionaryId, int imageNumber, String imageKey, int altDictionaryId, int altImageNumber, String altImageKey, int flags, int border_width) {
        // Native code passes 1 for a closing tag; any other value counts as an opening tag.
        boolean closing = (isClosing == 1);
        com.evrivo.translation.block.ImageBlock imageBlock =
            new com.evrivo.translation.block.ImageBlock(pos, com.evrivo.translation.block.BlockType.EBlockTypeImage);
        imageBlock.isClosing = closing;
        // As with popup images, an image outside a link is hidden.
        imageBlock.isHidden = !mInLinkFlag;
        imageBlock.startOffset = startOffset;
        imageBlock.endOffset = endOffset;
        imageBlock.width = width;
        imageBlock.height = height;
        imageBlock.dictionaryId = dictionaryId;
        imageBlock.imageNumber = imageNumber;
        imageBlock.imageKey = imageKey;
        imageBlock.altDictionaryId = altDictionaryId;
        imageBlock.altImageNumber = altImageNumber;
        imageBlock.altImageKey = altImageKey;
        sendBlockToParent(imageBlock);
    }

    public void buildHideBlock(String f, int tag, int isClosing, String name, int isExpanded) {
    	boolean closing = (isClosing == 1);
    	boolean expanded = (isExpanded == 1);
        com.evrivo.translation.block.HideBlock hideBlock =
            new com.evrivo.translation.block.HideBlock(tag, com.evrivo.translation.block.BlockType.EBlockTypeHide);
        hideBlock.isClosing = closing;
        // Only an opening tag carries a title, and it becomes the label that the next hide control
        // will show.
        if (!closing) {
        	hideBlock.title = name;
        	currentHideLabel = hideBlock.title;
        }
        hideBlock.expanded = expanded;
        // Because the counter only grows, indent is not a nesting depth: opening A, opening B,
        // closing B and closing A give indents 1, 2, 2, 2.
        if (!closing)
        	currentHideId++;
        hideBlock.indent = currentHideId;
        sendBlockToParent(hideBlock);
    }

    public void buildHideControl(String f, int tag, int isClosing) {
    	boolean closing = (isClosing == 1);
        com.evrivo.translation.block.HideControlBlock hideControlBlock =
            new com.evrivo.translation.block.HideControlBlock(tag, com.evrivo.translation.block.BlockType.EBlockTypeHideControl);
        hideControlBlock.isClosing = closing;
        // The indent is taken before the flag update, so it equals the number of hide blocks
        // opened so far; the first control after one hide block gets indent 1.
        hideControlBlock.indent = currentHideId;
        if (!closing) {
        	mInHideControlFlag = true;
        	// Incremented before endIndent is set, so the first opened control gets endIndent 1,
        	// and its closing tag repeats the current count.
        	currentHideControlId++;
        	hideControlBlock.title = currentHideLabel;
        } else {
        	mInHideControlFlag = false;
        }
        hideControlBlock.endIndent = currentHideControlId;
        sendBlockToParent(hideControlBlock);
    }

    public void buildLabel(String text, int idx, int isClosing, String label) {
    	boolean closing = (isClosing == 1);
        com.evrivo.translation.block.LabelBlock labelBlock =
            new com.evrivo.translation.block.LabelBlock(idx, com.evrivo.translation.block.BlockType.EBlockTypeLabel);
        labelBlock.isClosing = closing;
        labelBlock.label = label;
        sendBlockToParent(labelBlock);
    }

    public void buildLink(String s, int pos, int isClosing, int actionIndex, int wordRef, String type, int dictionaryId, String label, int target) {
    	boolean closing = (isClosing == 1);
        // The flag is updated before the block is built, so blocks that arrive between the opening
        // and closing link tags are treated as inside the link.
        mInLinkFlag = !closing;
        com.evrivo.translation.block.LinkBlock linkBlock =
            new com.evrivo.translation.block.LinkBlock(pos, com.evrivo.translation.block.BlockType.EBlockTypeLink);
        linkBlock.isClosing = closing;
        linkBlock.actionIndex = actionIndex;
        linkBlock.wordRef = wordRef;
        linkBlock.dictionaryId = dictionaryId;
        // Only an opening link carries a label; a closing link block leaves it unset.
        if (!closing)
        	linkBlock.label = label;
        linkBlock.target = target;
        sendBlockToParent(linkBlock);
    }

    public void buildParagraph(String text, int id, int isClosing, int margin, int indent, int alignment, int direction, int marginTop, int marginBottom) {
    	boolean closing = (isClosing == 1);
        com.evrivo.translation.block.ParagraphBlock paragraphBlock =
        	new com.evrivo.translation.block.ParagraphBlock(id, com.evrivo.translation.block.BlockType.EBlockTypeParagraph);
        paragraphBlock.isClosing = closing;
        paragraphBlock.margin = margin;
        paragraphBlock.indent = indent;
        paragraphBlock.alignment = alignment;
        // The direction is stored through TextDirection.fromValue.
        paragraphBlock.direction = TextDirection.fromValue(direction);
        paragraphBlock.marginTop = marginTop;
        paragraphBlock.marginBottom = marginBottom;
        sendBlockToParent(paragraphBlock);
    }

    /**
     * The sound block keeps both the sound dictionary id and the dictionary id with the key, so
     * the handler can locate the audio.
     */
    public void buildSound(int id, int soundIndex, int isClosing, String soundType, int soundDictionaryId, int dictionaryId, String soundKey) {
    	boolean closing = (isClosing == 1);
        com.evrivo.translation.block.MediaBlock mediaBlock =
        	new com.evrivo.translation.block.MediaBlock(id, com.evrivo.translation.block.BlockType.EBlockTypeSound);
        mediaBlock.isClosing = closing;
        mediaBlock.soundIndex = soundIndex;
        mediaBlock.soundType = soundType;
        mediaBlock.soundDictionaryId = soundDictionaryId;
        mediaBlock.dictionaryId = dictionaryId;
        mediaBlock.soundKey = soundKey;
        sendBlockToParent(mediaBlock);
    }

    /**
     * This overload receives raw audio bytes and hands them straight to SearchHandler.playAudio
     * instead of building a block, so the handler must be a SearchHandler or the cast throws
     * ClassCastException.
     */
    public void buildSound(byte[] bytes, int id, int order) {
    	((SearchHandler) mHandler).playAudio(bytes, id);
    }

    public void buildTable(String table, int id, int isClosing, String border) {
    	boolean closing = (isClosing == 1);
        com.evrivo.translation.block.TableBlock tableBlock =
        	new com.evrivo.translation.block.TableBlock(id, com.evrivo.translation.block.BlockType.EBlockTypeTable);
        tableBlock.isClosing = closing;
        // Only the exact string "FULL" turns the border on; a null border argument throws
        // NullPointerException here.
        tableBlock.hasBorder = border.equals("FULL");
        sendBlockToParent(tableBlock);
    }

    public void buildTableCol(String table, int pos, int isClosing, int rowSpan, int colSpan, String background, String borderStyle, String borderWidth, String borderColor, String width, int alignment, int verticalAlignment) {
    	boolean closing = (isClosing == 1);
        com.evrivo.translation.block.TableCellBlock tableCellBlock =
        	new com.evrivo.translation.block.TableCellBlock(pos, com.evrivo.translation.block.BlockType.EBlockTypeTableColumn);
        // The cell's style values are stored as the strings native code sends, without parsing.
        tableCellBlock.isClosing = closing;
        tableCellBlock.rowSpan = rowSpan;
        tableCellBlock.colSpan = colSpan;
        tableCellBlock.background = background;
        tableCellBlock.borderStyle = borderStyle;
        tableCellBlock.borderWidth = borderWidth;
        tableCellBlock.borderColor = borderColor;
        tableCellBlock.alignment = alignment;
        tableCellBlock.verticalAlignment = verticalAlignment;
        tableCellBlock.width = width;
        sendBlockToParent(tableCellBlock);
    }

    public void buildTableRow(String table, int id, int isClosing) {
    	boolean closing = (isClosing == 1);
        com.evrivo.translation.block.TableRowBlock tableRowBlock =
        	new com.evrivo.translation.block.TableRowBlock(id, com.evrivo.translation.block.BlockType.EBlockTypeTableRow);
        tableRowBlock.isClosing = closing;
        sendBlockToParent(tableRowBlock);
    }

    /**
     * Phonetic text is sent without any isHidden check, whatever the link or hide state.
     */
    public void buildPhonetic(String text, int id) {
        sendBlockToParent(new com.evrivo.translation.block.TextBlock(id, text,
                com.evrivo.translation.block.BlockType.BlockTypePhonetic));
    }

    public void buildText(String text, int id) {
    	// Null and empty text produce no block at all, because TextUtils.isEmpty covers both
    	// cases.
    	if (!TextUtils.isEmpty(text)) {
	        com.evrivo.translation.block.TextBlock textBlock =
	        	new com.evrivo.translation.block.TextBlock(id, text, com.evrivo.translation.block.BlockType.BlockTypeText);
	        // Text is hidden unless it lies inside a link, a hide control or a popup image; for
	        // example, plain text inside an open link is visible.
	        textBlock.isHidden = (!mInLinkFlag && !mInHideControlFlag && !mInPopupImageFlag);
	        sendBlockToParent(textBlock);
    	}
    }

    /**
     * Every block goes first to the handler as message code 1 with the block as obj, then to the
     * callback if one is set; the result is always true.
     */
    private boolean sendBlockToParent(Block block) {
        Message.obtain(mHandler, 1, block).sendToTarget();
        if (mCallback != null)
        	mCallback.sendBlockToParent(block);
        return true;
    }

    /**
     * The message is built but not sent, so the caller sends it; getData creates the Bundle, and
     * the duration is stored under the "freq" key.
     */
    Message createSoundMessage(byte[] data, int duration) {
        Message message = Message.obtain(mHandler, 11);
        Bundle bundle = message.getData();
        bundle.putByteArray("data", data);
        bundle.putInt("freq", duration);
        return message;
    }

    /** Sets a callback object for notifying of updates. */
    public void setCallback(EngineCallback callback) {
        mCallback = callback;
    }

    /**
     * Posts a delayed search progress message to the handler and reports whether the handler is ready.
     */
    public boolean doUpdateSearch(int size, int mode) {
        // Decision order: a missing handler gives false, a UiHandler gives true without posting
        // anything, SEARCH_START returns SearchHandler.isReady without posting, and any other size
        // posts a message 350 ms later. For example, size 12 and mode 0 post code 4 with arg1 12,
        // while SEARCH_STOP posts code 5 with arg1 -2. Any other handler must be a SearchHandler,
        // because it is cast.
        boolean isReady = true;
        if (mHandler == null) {
            return false;
        } else if (mHandler instanceof UiHandler) {
            return true;
        }
        Message message = Message.obtain(mHandler);
        switch (size) {
            case SEARCH_START:
                return ((SearchHandler)mHandler).isReady();
            case SEARCH_STOP:
            case SEARCH_OVERFLOW:
                message.what = 5;
                break;
            default:
                if (mode == 1)
                	message.what = 7;
                else
                    message.what = 4;
                break;
        }
        message.arg1 = size;
        mHandler.sendMessageDelayed(message,350);
        isReady = ((SearchHandler)mHandler).isReady();
        return isReady;
    }

    /** Set the handler that will receive engine events. */
    public void setHandler(Handler handler) {
        // Every callback posts to this handler, so it must be set before translation or search
        // starts.
        mHandler = handler;

    }

    public void setContext(Context context) {
        mContext = context;

    }
    
    /**
     * Uses this instance's id, so the text comes from the dictionary bound to that id.
     */
    public String getDictionaryLocalizedText(int field, int fieldId) {
        return getHeaderString(this.id, field, fieldId);    
    }

    public String getListLocalizedText(int listIndex, int field, int fieldId) {
        return getListHeaderString(this.id, listIndex, field, fieldId);
    }

}
