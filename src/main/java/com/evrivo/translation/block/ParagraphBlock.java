package com.evrivo.translation.block;

import com.evrivo.translation.TextDirection;

/**
 * An open paragraph still unclosed at truncation gets a closing </DIV>. Alignment starts at 0.
 */
public final class ParagraphBlock extends Block {
    public int alignment = 0;
    public int charCount;
    public boolean isClosing;
    public int lineCount;
    public int lineHeight;
    public int wordCount;
    public TextDirection translation;

    public ParagraphBlock(int styleIndex, BlockType type) {
        super(styleIndex, null, type);
    }
}
