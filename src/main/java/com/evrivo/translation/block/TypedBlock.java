package com.evrivo.translation.block;

/**
 * infoType names the kind of info block, apart from the inherited block type.
 */
public final class TypedBlock extends Block {
    public String infoType;

    public TypedBlock(int styleIndex, BlockType blockType) {
        super(styleIndex, null, blockType);
    }
}
