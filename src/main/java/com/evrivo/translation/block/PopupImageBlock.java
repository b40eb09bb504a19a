/*
 * Block data for an image. The offset, number, id, key and closing fields are public and set by
 * whoever builds it; the constructor fills only style and type.
 */
package com.evrivo.translation.block;

/**
 * TruncatingRenderer never passes these to the formatter, so they produce no output there.
 */
public final class PopupImageBlock extends Block {
    public int startOffset;
    public int imageNumber;
    public int dictionaryId;
    public String imageKey;
    public boolean isClosing;

    public PopupImageBlock(int styleIndex, BlockType type) {
        super(styleIndex, null, type);
    }
}
