/*
 * Passed to the native engine through setCallback; receives blocks and block types.
 */
package com.evrivo.engine;

import com.evrivo.translation.block.Block;

public interface EngineCallback {
    boolean sendBlockToParent(Block block);
    void onBlock(int type);
}
