package com.evrivo.translation.block;

import android.text.TextUtils;

/**
 * Node of a doubly linked segment list. Renderers walk it through next and previous and switch on
 * type.
 */
public abstract class Block {
    public int position;
    public String text;
    public BlockType type;
    public boolean startsParagraph;
    public boolean isHidden = false;
    public boolean isSpaced = false;
    public Block next = null;
    public Block previous = null;
    public int mLength;
    public int depth;
    public boolean mergeable;

    public Block() {
    }

    public Block(int position, String text, BlockType type) {
        this.position = position;
        this.text = text;
        this.type = type;
        // mLength is 0 for null or empty text, otherwise the text length.
        if (!TextUtils.isEmpty(this.text)) {
            this.mLength = this.text.length();
        } else {
            this.mLength = 0;
        }
    }

    /**
     * Compares type, position, mergeable and isHidden only. Text and links are ignored.
     */
    public final boolean isSameAs(Block block) {
        return type == block.type && position == block.position && mergeable == block.mergeable && isHidden == block.isHidden;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
