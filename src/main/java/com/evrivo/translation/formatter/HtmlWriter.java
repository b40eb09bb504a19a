/*
 * Emits HTML tags for a chain of translation blocks into a TranslationRenderer, following the
 * chain with a current-block cursor. setBlock places the cursor and moveToNext advances it.
 * openBlock and closeBlock wrap a block in a class tag, and openSpan and closeSpan wrap it in a
 * style span. The inClass and inSpan flags record which wrapper is open.
 */
package com.evrivo.translation.formatter;

import com.evrivo.core.Language;
import com.evrivo.translation.TranslationRenderer;
import com.evrivo.translation.block.Block;

import java.util.HashMap;

class HtmlWriter {
    /**
     * Keys are boxed style indices. Values are the two-element open/close arrays that getSpanTags
     * builds once per index.
     */
    private HashMap spanTagCache = new HashMap(10);
    /**
     * The tag that closeBlock writes; openBlock reloads it from closeTag, and all three tag fields
     * start as the <c> pair.
     */
    private String pendingClose = null;
    private String closeTag = "";
    private  String openTag = "";

    private boolean inClass;
    private boolean inSpan;
    protected TranslationRenderer output;
    private Block currentBlock;

    public HtmlWriter(TranslationRenderer output) {
        this.output = output;
        this.inClass = false;
        this.inSpan = false;
        this.pendingClose = "</c>";
        this.openTag = "<c>";
        this.closeTag = "</c>";
    }

    public void setInSpan(boolean inSpan) {
        this.inSpan = inSpan;
    }

    public void setInClass(boolean inClass) {
        this.inClass = inClass;
    }

    /**
     * Tags are cached per style index, with index 0 the open tag and index 1 the close tag. Style
     * index 3 gives <span class = "S3">.
     */
    protected final String[] getSpanTags(int styleIndex) {
        String[] spanTags = (String[]) spanTagCache.get(styleIndex);
        if (spanTags == null) {
            spanTags = new String[]{"<span class = \"S" + String.valueOf(styleIndex) + "\">", "</span>"};
            spanTagCache.put(styleIndex, spanTags);
        }
        return spanTags;
    }

    /**
     * Must be called before openBlock, openSpan, splitsWords or moveToNext, since all of them read
     * currentBlock.
     */
    final void setBlock(Block block) {
        currentBlock = block;
    }

    /**
     * Stores pendingClose here so the matching closeBlock writes the close tag of this same class.
     */
    void openBlock() {
        output.appendOutput(openTag);
        pendingClose = closeTag;
        setInClass(true);
    }

    /**
     * Writes whatever pendingClose holds and clears inClass.
     */
    void closeBlock() {
        output.appendOutput(pendingClose);
        setInClass(false);
    }

    public boolean splitsWords() {
        // Only hidden blocks can report true, and their language is read as a Language code.
        if (currentBlock.isHidden) {
            Language language = Language.fromCode(currentBlock.language);
            return language != Language.Arabic && language != Language.Hebrew;
        }
        return false;
    }

    public boolean isInSpan() {
        return inSpan;
    }

    public boolean isInClass() {
        return inClass;
    }

    /**
     * At the end of the chain it returns false and leaves the cursor on the last block, so callers
     * can loop while it returns true.
     */
    final boolean moveToNext() {
    	if (currentBlock.next != null) {
            currentBlock = currentBlock.next;
            return true;
        }
        return false;
    }

    final Block getBlock() {
        return currentBlock;
    }

    /**
     * Uses the current block's style index; style 3 writes the open tag for class S3.
     */
    final void openSpan() {
        output.appendOutput(getSpanTags(currentBlock.styleIndex)[0]);
        setInSpan(true);
    }

    /**
     * Writes the same literal that getSpanTags stores as its close tag.
     */
    final void closeSpan() {
        output.appendOutput("</span>");
        setInSpan(false);
    }
}
