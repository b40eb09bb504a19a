/*
 * Sound block naming its sound by type, index, key and dictionary ids; isClosing marks the end of
 * the span.
 */
package com.evrivo.translation.block;

public final class MediaBlock extends Block {
    public boolean isClosing;
    public int dictionaryId;
    public String soundType;
    public int soundIndex;
    public int soundDictionaryId;
    public String soundKey;

    public MediaBlock(int styleIndex, BlockType type) {
        super(styleIndex, null, type);
    }
}
