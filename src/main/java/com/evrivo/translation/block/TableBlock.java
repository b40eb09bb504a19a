/*
 * Table block with a border flag; isClosing marks the end of the table.
 */
package com.evrivo.translation.block;

public final class TableBlock extends Block {
    public boolean hasBorder;
    public boolean isClosing;

    public TableBlock(int styleIndex, BlockType type) {
        super(styleIndex, null, type);
    }
}
