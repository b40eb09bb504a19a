/*
 * Table cell block with spans, width, border and background held as strings, plus horizontal and
 * vertical alignment, both defaulting to 0; isClosing marks the end of the cell.
 */
package com.evrivo.translation.block;

public final class TableCellBlock extends Block {
    public int alignment = 0;
    public String background;
    public String borderWidth;
    public int rowSpan;
    public boolean isClosing;
    public String borderColor;
    public int verticalAlignment = 0;
    public String borderStyle;
    public String width;
    public int colSpan;

    public TableCellBlock(int styleIndex, BlockType type) {
        super(styleIndex, null, type);
    }
}
