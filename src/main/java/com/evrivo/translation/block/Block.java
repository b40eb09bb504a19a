/*
 * Base node of a doubly linked list of content blocks, carrying style index, text, type, language
 * and display flags shared by every kind of block. The next and previous fields link neighbouring
 * blocks and start null. The text constructor stores the text length in mLength, or 0 when the
 * text is null or empty.
 */
package com.evrivo.translation.block;

import android.text.TextUtils;

public abstract class Block {
    public int styleIndex;
    public String text;
    public BlockType type;
    public boolean startsParagraph;
    public boolean isHidden = false;
    public boolean isHighlighted = false;
    public Block next = null;
    public Block previous = null;
    public int mLength;
    public int language;
    public boolean mergeable;

    public Block() {
    }

    public Block(int styleIndex, String text, BlockType type) {
        this.styleIndex = styleIndex;
        this.text = text;
        this.type = type;
        if (!TextUtils.isEmpty(this.text)) {
            this.mLength = this.text.length();
        } else {
            this.mLength = 0;
        }
    }

    /**
     * Compares type, style index, mergeable and isHidden only. Text and links are ignored.
     */
    public final boolean isSameAs(Block block) {
        return type == block.type && styleIndex == block.styleIndex && mergeable == block.mergeable && isHidden == block.isHidden;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
