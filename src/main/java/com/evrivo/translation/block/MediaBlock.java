package com.evrivo.translation.block;

/**
 * Carries no text. The constructor passes null, so mLength is 0.
 */
public final class MediaBlock extends Block {
    public boolean isClosing;
    public int mediaSize;
    public String mediaUrl;
    public int mediaType;
    public int rowSpan;
    public String src;

    public MediaBlock(int styleIndex, BlockType type) {
        super(styleIndex, null, type);
    }
}
