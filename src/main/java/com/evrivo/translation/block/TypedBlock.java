package com.evrivo.translation.block;

/**
 * The String field type hides the inherited enum. A Block reference still sees the enum.
 */
public final class TypedBlock extends Block {
    public String type;

    public TypedBlock(int styleIndex, BlockType blockType) {
        super(styleIndex, null, blockType);
    }
}
