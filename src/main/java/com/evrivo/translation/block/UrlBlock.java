package com.evrivo.translation.block;

/**
 * The String field type hides the inherited enum. A Block reference still sees the enum.
 */
public final class UrlBlock extends Block {
    public String type;

    public UrlBlock(int styleIndex, BlockType type) {
        super(styleIndex, null, type);
    }
}
