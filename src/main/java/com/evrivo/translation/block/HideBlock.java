/*
 * Block for a collapsible section, with expanded state, indent, title and a closing-marker flag.
 */
package com.evrivo.translation.block;

public final class HideBlock extends Block {
    public boolean expanded;
    public int indent;
    public boolean isClosing;
    public String title;

    public HideBlock(int styleIndex, BlockType type) {
        super(styleIndex, null, type);
    }
}
