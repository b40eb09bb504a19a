/*
 * Image block naming a primary and an alternate image by dictionary id, number and key, with a
 * size. Its offsets default to -1, and inline display is on by default.
 */
package com.evrivo.translation.block;

public final class ImageBlock extends Block {
    public int imageNumber;
    public int dictionaryId;
    public String altImageKey;
    public int height;
    public int width;
    public int altDictionaryId;
    public int altImageNumber;
    public int startOffset = -1;
    public int endOffset = -1;
    public boolean showInline = true;
    public boolean isClosing;
    public String imageKey;

    public ImageBlock(int styleIndex, BlockType type) {
        super(styleIndex, null, type);
    }
}
