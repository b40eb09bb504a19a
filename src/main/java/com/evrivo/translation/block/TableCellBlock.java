package com.evrivo.translation.block;

/**
 * Used for EBlockTypeTableColumn blocks. An open cell still unclosed at truncation gets a closing
 * </td>.
 */
public final class TableCellBlock extends Block {
    public int alignment = 0;
    public String align;
    public String bgColor;
    public int colIndex;
    public boolean isClosing;
    public String width;
    public int span = 0;
    public String valign;
    public String header;
    public int rowIndex;

    public TableCellBlock(int styleIndex, BlockType type) {
        super(styleIndex, null, type);
    }
}
