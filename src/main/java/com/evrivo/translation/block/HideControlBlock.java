/*
 * Block for a hide control, with start and end indents, a title and a closing-marker flag.
 */
package com.evrivo.translation.block;

public final class HideControlBlock extends Block {
    public int endIndent;
    public int indent;
    public boolean isClosing;
    public String title;

    public HideControlBlock(int styleIndex, BlockType type) {
        super(styleIndex, null, type);
    }
}
