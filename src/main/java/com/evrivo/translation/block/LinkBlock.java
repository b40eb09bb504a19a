/*
 * Link block carrying a label, action index, dictionary id, word reference and target; isClosing
 * marks the end of the link.
 */
package com.evrivo.translation.block;

public final class LinkBlock extends Block {
    public int actionIndex;
    public boolean isClosing;
    public String label;
    public int dictionaryId;
    public int wordRef;
    public int target;

    public LinkBlock(int styleIndex, BlockType type) {
        super(styleIndex, null, type);
    }
}
