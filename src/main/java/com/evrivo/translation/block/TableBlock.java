package com.evrivo.translation.block;

/**
 * An open table still unclosed at truncation gets a closing </table>.
 */
public final class TableBlock extends Block {
    public boolean hasBorder;
    public boolean isClosing;

    public TableBlock(int position, BlockType type) {
        super(position, null, type);
    }
}
