/*
 * Collects blocks into a SegmentList and renders them into a SpannableStringBuilder. Output goes
 * to the processor itself, readText yields null and stop does nothing. isBusy is always false, so
 * callers never wait on it.
 */
package com.evrivo.translation.text;

import android.text.SpannableStringBuilder;

import com.evrivo.core.WordSearcher;
import com.evrivo.translation.SegmentList;
import com.evrivo.translation.block.Block;
import com.evrivo.translation.formatter.SpannableRenderer;

/**
 * Call init first, because it creates the segment list. Then call processBlock for each block,
 * then start. getSpanText returns null until start has run.
 */
public final class SpannableTextProcessor extends TextProcessor {
    /**
     * Null when the processor is built with the no-argument constructor; only getDictionary
     * exposes it.
     */
    private WordSearcher dictionary;
    private SegmentList segments;
    private SpannableRenderer spanRenderer;

    public SpannableTextProcessor() {
    }

    public SpannableTextProcessor(WordSearcher dictionary) {
        this.dictionary = dictionary;
    }

    public final void processBlock(Block block) {
        // Escapes are decoded before the block is queued, so the renderer sees final text.
        block.text = unescapePercent(block.text);
        this.segments.addSegment(block);
    }

    public final WordSearcher getDictionary() {
        return this.dictionary;
    }

    @Override
    public final String readText() {
        return null;
    }

    @Override
    public final void init() {
        this.segments = new SegmentList();
    }

    @Override
    public final TextProcessor openOutput() {
        return this;
    }

    @Override
    public final void start() {
        // Renders all queued segments. flush then empties the list, so the next batch starts
        // clean.
        this.spanRenderer = new SpannableRenderer(this, this.segments);
        this.spanRenderer.render();
        this.spanRenderer.flush();
    }

    @Override
    public final void stop() {
    }

    public final SpannableStringBuilder getSpanText() {
        // A second start replaces the renderer, so this returns the text of the latest batch.
        return this.spanRenderer != null ? this.spanRenderer.getText() : null;
    }

    @Override
    public final boolean isBusy() {
        return false;
    }
}
