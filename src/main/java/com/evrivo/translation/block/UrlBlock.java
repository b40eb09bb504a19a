package com.evrivo.translation.block;

/**
 * elementType names the kind of UI element, apart from the inherited block type.
 */
public final class UrlBlock extends Block {
    public String elementType;

    public UrlBlock(int styleIndex, BlockType type) {
        super(styleIndex, null, type);
    }
}
