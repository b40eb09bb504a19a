/*
 * Renders a block list to HTML through a TranslationFormatter and stops once the output would pass
 * 200000 characters. render walks the source blocks in order and keeps a stack of closing tags for
 * each open hide, hide-control, paragraph, label, link, table, row or cell block, so that a cut
 * still closes them. It also shifts hide indents by indentShift and records each visited style
 * index and the largest hide indents seen; getSeenIds, getMaxIndent and isTruncated expose these
 * afterwards. The source starts null and must be set with setSource before render reads it.
 */
package com.evrivo.translation.formatter;

import android.text.TextUtils;

import com.evrivo.translation.TranslationRenderer;
import com.evrivo.translation.block.Block;
import com.evrivo.translation.block.HideBlock;
import com.evrivo.translation.block.HideControlBlock;
import com.evrivo.translation.block.ImageBlock;
import com.evrivo.translation.block.LabelBlock;
import com.evrivo.translation.block.LinkBlock;
import com.evrivo.translation.block.ParagraphBlock;
import com.evrivo.translation.block.TableBlock;
import com.evrivo.translation.block.TableCellBlock;
import com.evrivo.translation.block.TableRowBlock;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.Stack;

public final class TruncatingRenderer extends Renderer {
    private TranslationFormatter formatter;
    /**
     * Added to each hide and hide-control indent, and to each hide-control endIndent, once per
     * render call.
     */
    private int indentShift;
    /**
     * A count already used before this output. It is added to the writer's length when checking
     * the 200000 cap, so a larger value leaves less room.
     */
    private int limit;
    /**
     * Largest hide-control endIndent seen before shifting, or -1 until one is seen.
     */
    private int maxHideControlIndent;
    /**
     * Largest hide indent seen before shifting, or -1 until one is seen.
     */
    private int maxHideIndent;
    private Set seenIds;
    private boolean truncated;
    private TranslationRenderer writer;

    /**
     * Sets truncated and appends a heading holding an ellipsis entity as the visible cut mark.
     */
    private void writeTruncationMarker() {
        this.truncated = true;
        this.writer.appendOutput("<h2>&#x2026;</h2>");
    }

    /**
     * Word collection is not used by this renderer.
     */
    @Override
    public final void collect(Collection words) {
    }

    @Override
    public final void reset() {
    }

    // Renders blocks until the output would exceed 200000 characters, then closes open tags and marks the cut
    @Override
    public final void render() {
        // A limit already above the cap renders nothing and only writes the marker.
        if (this.limit <= 200000) {
            // Blocks shifted during this call. A new set is made on each call, so calling render
            // again shifts the same blocks again.
            Set shiftedBlocks = new HashSet();
            // Closing tags for blocks that are opened but not yet closed, innermost on top. Each
            // opening block pushes one tag and each closing block pops one.
            Stack<String> closingTags = new Stack();
            Block block = this.source.getHead();
            while (block != null) {
                boolean doFormat = true;
                // Every visited style index is recorded, including the block that triggers the cut.
                this.seenIds.add(block.styleIndex);
                HideBlock hideBlock;
                ParagraphBlock paragraphBlock;
                LabelBlock labelBlock;
                LinkBlock linkBlock;
                TableCellBlock cellBlock;
                TableRowBlock rowBlock;
                TableBlock tableBlock;
                HideControlBlock hideControlBlock;
                switch (block.type) {
                    case EBlockTypeHide:
                        hideBlock = (HideBlock) block;
                        // A closing block pops whatever tag is on top, so opening and closing
                        // blocks must nest properly. A closing block with nothing open makes pop
                        // throw EmptyStackException.
                        if (!hideBlock.isClosing) {
                            closingTags.push("</DIV>");
                        } else {
                            closingTags.pop();
                        }
                        // The maximum is taken from the indent before shifting. Example: indent 2
                        // with indentShift 3 records 2 and leaves the indent at 5.
                        if (!shiftedBlocks.contains(block)) {
                            shiftedBlocks.add(block);
                            if (this.maxHideIndent < hideBlock.indent) {
                                this.maxHideIndent = hideBlock.indent;
                            }
                            hideBlock.indent += this.indentShift;
                            break;
                        }
                        break;
                    case EBlockTypeHideControl:
                        hideControlBlock = (HideControlBlock) block;
                        if (!hideControlBlock.isClosing) {
                            closingTags.push("</DIV>");
                        } else {
                            closingTags.pop();
                        }
                        if (!shiftedBlocks.contains(block)) {
                            shiftedBlocks.add(block);
                            // The maximum uses endIndent, while both indent and endIndent are
                            // shifted.
                            if (this.maxHideControlIndent < hideControlBlock.endIndent) {
                                this.maxHideControlIndent = hideControlBlock.endIndent;
                            }
                            hideControlBlock.indent += this.indentShift;
                            hideControlBlock.endIndent += this.indentShift;
                            break;
                        }
                        break;
                    case EBlockTypeImage:
                        ((ImageBlock) block).showInline = false;
                        break;
                    case EBlockTypeParagraph:
                        paragraphBlock = (ParagraphBlock) block;
                        if (!paragraphBlock.isClosing) {
                            closingTags.push("</DIV>");
                        } else {
                            closingTags.pop();
                        }
                        doFormat = true;
                        break;
                    case EBlockTypeLabel:
                        labelBlock = (LabelBlock) block;
                        if (!labelBlock.isClosing) {
                            // Labels and links both close with an anchor tag.
                            closingTags.push("</a>");
                        } else {
                            closingTags.pop();
                        }
                        doFormat = true;
                        break;
                    case EBlockTypeLink:
                        linkBlock = (LinkBlock) block;
                        if (!linkBlock.isClosing) {
                            closingTags.push("</a>");
                        } else {
                            closingTags.pop();
                        }
                        doFormat = true;
                        break;
                    case EBlockTypeTableColumn:
                        cellBlock = (TableCellBlock) block;
                        if (!cellBlock.isClosing) {
                            closingTags.push("</td>");
                        } else {
                            closingTags.pop();
                        }
                        doFormat = true;
                        break;
                    case EBlockTypeTableRow:
                        rowBlock = (TableRowBlock) block;
                        if (!rowBlock.isClosing) {
                            closingTags.push("</tr>");
                        } else {
                            closingTags.pop();
                        }
                        doFormat = true;
                        break;
                    case EBlockTypeTable:
                        tableBlock = (TableBlock) block;
                        if (!tableBlock.isClosing) {
                            closingTags.push("</table>");
                        } else {
                            closingTags.pop();
                        }
                        doFormat = true;
                        break;
                    case EBlockTypeSound:
                    case EBlockPopupImage:
                        // Sound and popup image blocks are skipped and write nothing.
                        doFormat = false;
                        break;
                    case BlockTypeText:
                    case BlockTypePhonetic:
                        // Empty text and empty phonetic blocks are skipped.
                        if (TextUtils.isEmpty(block.text)) {
                            doFormat = false;
                            break;
                        }
                        doFormat = true;
                        break;
                    default:
                        doFormat = true;
                        break;
                }
                if (doFormat) {
                    this.formatter.formatBlock(block);
                }
                // The check follows formatting, so the block that crosses the cap is written in
                // full before the cut. Example: with limit 1000 and output at 199500 after a
                // block, 200500 exceeds the cap. Open tags are then written innermost first, such
                // as </td></tr></table>, followed by the marker.
                if (this.limit + this.writer.getLength() > 200000) {
                    while (!closingTags.empty()) {
                        String closingTag = closingTags.pop();
                        this.writer.appendOutput(closingTag);
                    }
                    writeTruncationMarker();
                    return;
                }
                block = block.next;
            }
            // Reaching the end of the list does not set truncated.
            return;
        }
        writeTruncationMarker();
    }

    /**
     * Passes null as the source. The formatter is also built without blocks and receives blocks
     * one at a time through formatBlock.
     */
    public TruncatingRenderer(TranslationRenderer pWriter, int pIndentShift, int pLimit) {
        super(null);
        this.seenIds = new HashSet();
        this.maxHideIndent = -1;
        this.maxHideControlIndent = -1;
        this.truncated = false;
        this.formatter = new TranslationFormatter(pWriter, null);
        this.indentShift = pIndentShift;
        this.limit = pLimit;
        this.writer = pWriter;
    }

    public final Set getSeenIds() {
        return this.seenIds;
    }

    /**
     * Largest pre-shift hide or hide-control indent seen, or -1 if render met neither kind.
     */
    public final int getMaxIndent() {
        return Math.max(this.maxHideIndent, this.maxHideControlIndent);
    }

    public final boolean isTruncated() {
        return this.truncated;
    }
}
