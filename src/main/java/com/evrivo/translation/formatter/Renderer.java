/*
 * Abstract base for renderers over a block list, leaving render, reset and collect to subclasses.
 * setSource replaces the list, and flush clears it when one is set.
 */
package com.evrivo.translation.formatter;

import com.evrivo.translation.SegmentList;

import java.util.Collection;

public abstract class Renderer {
    protected SegmentList source;

    public abstract void render();

    public abstract void reset();

    public abstract void collect(Collection words);

    public Renderer(SegmentList sourceBlocks) {
        this.source = sourceBlocks;
    }

    public void flush() {
        if (this.source != null) {
            this.source.clear();
        }
    }

    public final void setSource(SegmentList source) {
        this.source = source;
    }
}
