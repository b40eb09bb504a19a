/*
 * Builds styled Android text from a segment list. render walks the blocks from the head along next
 * links. appendSpannedBlock appends each block's string and sets color, bold, italic, size,
 * subscript, superscript or underline spans from the dictionary style the block names. With
 * stripPhonetics set, as the constructor does, phonetic blocks are dropped and their delimiters
 * are trimmed: render deletes a trailing '[' or '/' already written, and appendSpannedBlock
 * removes a leading ']' or '/' from the block that follows.
 */
package com.evrivo.translation.formatter;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.UnderlineSpan;

import com.evrivo.translation.SegmentList;
import com.evrivo.translation.SldStyleInfo;
import com.evrivo.translation.block.Block;
import com.evrivo.translation.block.BlockType;
import com.evrivo.translation.text.SpannableTextProcessor;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Renders the translation elements into an android.text.SpannableStringBuilder.
 */
public final class SpannableRenderer extends Renderer {

    private boolean stripPhonetics;
	private SpannableTextProcessor processor;
	/**
	 * SldStyleInfo entries from the processor's dictionary, read once at construction and indexed
	 * by block.styleIndex.
	 */
	private ArrayList styles;
    /**
     * Holds all rendered text; render only appends to it.
     */
    private SpannableStringBuilder text;

    public SpannableRenderer(SpannableTextProcessor processor, SegmentList source) {
        super(source);
        this.stripPhonetics = true;
        this.text = new SpannableStringBuilder();
        this.processor = processor;
        this.styles = processor.getDictionary().getStyleInfo();
    }

    @Override
    public final void reset() {
        
    }

    @Override
    public final void collect(Collection words) {
    	throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Returns the builder itself, not a copy, so later changes from either side are visible to
     * both.
     */
    public final SpannableStringBuilder getText() {
        return this.text;
    }

    private void appendSpannedBlock(Block block) {
        int lineLength = block.mLength, startPos, endPos;

        // A zero-length block adds neither text nor spans. Only this check uses mLength; the span
        // range comes from blockText.
        if (lineLength == 0) {
            return;
        }

        // The style is looked up by block.styleIndex, so that value must be a valid index into the
        // configured styles list.
        SldStyleInfo styleInfo = (SldStyleInfo) styles.get(block.styleIndex);
        String blockText;

        if (stripPhonetics) {
        	blockText = processor.stripSeparators(block);

        	// Drops the closing delimiter of a removed phonetic transcription, so "] cat" becomes
        	// " cat". Only the first character is removed.
        	if (block.previous != null
	                && block.previous.type == BlockType.BlockTypePhonetic
	                && (blockText.startsWith("]") || blockText.startsWith("/"))) {
	            blockText = blockText.substring(1);
	        }
        } else {
        	blockText = block.text;
        }

        // startPos is read before the append so the spans cover only this block. With an existing
        // length of 10 and text "cat", they span 10..13.
        startPos = text.length();
        endPos = startPos + blockText.length();
        text.append(blockText);
        // ORing with 0xff000000 makes the color fully opaque: 0x00336699 becomes 0xff336699.
        // Exclusive-exclusive spans do not grow over text appended later at either edge.
        text.setSpan(new ForegroundColorSpan(styleInfo.getColor() | 0xff000000), startPos, endPos,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (styleInfo.isBold()) {
            text.setSpan(
                    new StyleSpan(Typeface.BOLD),
                    startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (styleInfo.isItalic()) {
            text.setSpan(
                    new StyleSpan(Typeface.ITALIC),
                    startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // A size value of 2 scales by 1.25 and a value of 1 scales by 0.8. Any other value leaves
        // the size unchanged.
        if (styleInfo.getTextSize() == 2) {
            text.setSpan(
                    new RelativeSizeSpan(1.25F),
                    startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (styleInfo.getTextSize() == 1) {
            text.setSpan(
                    new RelativeSizeSpan(0.8F),
                    startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Level 1 means subscript and level 2 means superscript. Because of the else-if, underline
        // is applied only when the level is not 2.
        if (styleInfo.getLevel() == 1) {
            text.setSpan(
                    new SubscriptSpan(),
                    startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (styleInfo.getLevel() == 2) {
            text.setSpan(
                    new SuperscriptSpan(),
                    startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (styleInfo.isUnderline()) {
            text.setSpan(
                    new UnderlineSpan(),
                    startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    @Override
    public final void render() {
        int lineLength;

        for (Block block = source.getHead(); block != null; block = block.next) {

            // Block types other than text and phonetic add nothing.
            switch (block.type) {
                case BlockTypeText:
                    appendSpannedBlock(block);
                    break;

                case BlockTypePhonetic:

                    if (!stripPhonetics) {
                        appendSpannedBlock(block);
                    } else if (block.previous == null || block.previous.type == BlockType.BlockTypeText) {
                        lineLength = text.length();

                        // An empty builder is skipped so that charAt is never called with -1.
                        if (lineLength > 0) {
                            char ch = text.charAt(lineLength - 1);

                            if (ch == '[' || ch == '/') {
                                text.delete(lineLength - 1, lineLength);
                            }
                        }
                    }
                    break;
            }
        }
    }
}
