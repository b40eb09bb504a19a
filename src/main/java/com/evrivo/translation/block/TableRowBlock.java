/*
 * Table row block whose isClosing flag marks the end of a row.
 */
package com.evrivo.translation.block;

public final class TableRowBlock extends Block {
    public boolean isClosing;

    public TableRowBlock(int styleIndex, BlockType type) {
        super(styleIndex, null, type);
    }
}
