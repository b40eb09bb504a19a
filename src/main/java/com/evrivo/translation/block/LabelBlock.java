/*
 * Label block with its label string; isClosing marks the end of the labelled span.
 */
package com.evrivo.translation.block;

public final class LabelBlock extends Block {
    public boolean isClosing;
    public String label;

    public LabelBlock(int styleIndex, BlockType type) {
        super(styleIndex, null, type);
    }
}
