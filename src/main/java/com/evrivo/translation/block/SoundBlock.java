package com.evrivo.translation.block;

/**
 * TruncatingRenderer never passes these to the formatter, so they produce no output there.
 */
public final class SoundBlock extends Block {
    public int startOffset;
    public int colSpan;
    public int rowSpan;
    public String src;
    public boolean isClosing;

    public SoundBlock(int styleIndex, BlockType type) {
        super(styleIndex, null, type);
    }
}
