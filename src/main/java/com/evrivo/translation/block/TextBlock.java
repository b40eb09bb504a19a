/*
 * Text block whose private copy constructor takes every shared field except the next and previous
 * links.
 */
package com.evrivo.translation.block;

public final class TextBlock extends Block {
    public TextBlock() {
        super();
    }

    public TextBlock(int styleIndex, String text, BlockType type) {
        super(styleIndex, text, type);
    }

    private TextBlock(TextBlock block) {
        this.styleIndex = block.styleIndex;
        this.text = block.text;
        this.type = block.type;
        this.startsParagraph = block.startsParagraph;
        this.isHidden = block.isHidden;
        this.mergeable = block.mergeable;
        this.mLength = block.mLength;
        this.language = block.language;
        this.isHighlighted = block.isHighlighted;
    }

    /**
     * Copies the block, then drops the first offset characters from the text. Example: text
     * "hello" with offset 2 gives "llo" and an mLength of 3.
     */
    public TextBlock(TextBlock block, int offset) {
        this(block);
        this.mLength -= offset;
        this.text = block.text.substring(offset);
    }
}
