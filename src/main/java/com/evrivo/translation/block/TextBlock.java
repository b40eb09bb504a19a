package com.evrivo.translation.block;

public final class TextBlock extends Block {
    public TextBlock() {
        super();
    }

    public TextBlock(int position, String text, BlockType type) {
        super(position, text, type);
    }

    /**
     * Copies every field except next and previous, so the copy starts unlinked.
     */
    private TextBlock(TextBlock block) {
        this.position = block.position;
        this.text = block.text;
        this.type = block.type;
        this.startsParagraph = block.startsParagraph;
        this.isHidden = block.isHidden;
        this.mergeable = block.mergeable;
        this.mLength = block.mLength;
        this.depth = block.depth;
        this.isSpaced = block.isSpaced;
    }

    /**
     * Keeps the text from offset onward. For example, "hello" with offset 2 gives "llo" with
     * mLength 3. offset must not exceed the text length.
     */
    public TextBlock(TextBlock block, int offset) {
        this(block);
        this.mLength -= offset;
        this.text = block.text.substring(offset);
    }
}
