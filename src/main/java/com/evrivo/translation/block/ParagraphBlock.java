/*
 * Paragraph block with an alignment (0 by default), indent, margins and text direction. Opening
 * and closing paragraph blocks are told apart by isClosing.
 */
package com.evrivo.translation.block;

import com.evrivo.translation.TextDirection;

public final class ParagraphBlock extends Block {
    public int alignment = 0;
    public int marginBottom;
    public boolean isClosing;
    public int indent;
    public int margin;
    public int marginTop;
    public TextDirection direction;

    public ParagraphBlock(int styleIndex, BlockType type) {
        super(styleIndex, null, type);
    }
}
