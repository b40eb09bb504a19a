/*
 * Turns the source block list into HTML written through the translation renderer. render walks the
 * blocks with an HtmlWriter, or with a HighlightWriter once collect has been called. It writes
 * text blocks itself and passes all other block types to a TranslationFormatter that is built on
 * the same writer and blocks. Text is escaped by escapeAndWrite. Text that the writer marks as
 * word-splitting goes through renderWords, which breaks it into per-word spans and blocks, finding
 * word edges with the writer's separator test and wordStart. The collecting flag is set only by
 * collect and is not cleared by reset.
 */
package com.evrivo.translation.formatter;

import android.text.TextUtils;
import android.util.Patterns;

import com.evrivo.translation.SegmentList;
import com.evrivo.translation.TranslationRenderer;
import com.evrivo.translation.block.Block;
import com.evrivo.translation.block.BlockType;

import java.util.Collection;

public final class HtmlRenderer extends Renderer {
    /**
     * Once true, every later render call uses the highlight path instead of the linkify or plain
     * path.
     */
    private boolean collecting = false;
    private TranslationFormatter formatter;
    private TranslationRenderer writer;

    public HtmlRenderer(TranslationRenderer writer, SegmentList blocks) {
        super(blocks);
        this.writer = writer;
        // The formatter writes to the same output, so text written here and the blocks it formats
        // interleave in walk order.
        this.formatter = new TranslationFormatter(writer, blocks);
    }

    @Override
    public final void collect(Collection words) {
        this.collecting = true;
        this.formatter.reset();
        this.formatter.collect(words);
    }

    /**
     * There is no per-render state to clear here; in particular, collecting stays set.
     */
    @Override
    public final void reset() {
    }

    @Override
    public final void render() {
        HtmlWriter htmlWriter;
        Block block = this.source.getHead();
        // In highlight mode, a text block is written here only when it starts a paragraph. All
        // other text blocks and every non-text block go to renderCursorBlock.
        if (this.collecting) {
            htmlWriter = new HighlightWriter(this.writer);
            htmlWriter.setBlock(block);
            do {
                switch (htmlWriter.getBlock().type) {
                    case BlockTypeText:
                        if (!htmlWriter.getBlock().startsParagraph) {
                            renderCursorBlock(htmlWriter);
                            break;
                        }
                        if (htmlWriter.splitsWords()) {
                            renderWords(htmlWriter);
                            break;
                        }
                        if (htmlWriter.isInSpan()) {
                            htmlWriter.closeSpan();
                        }
                        if (htmlWriter.isInClass()) {
                            htmlWriter.closeBlock();
                        }
                        htmlWriter.openSpan();
                        String text = htmlWriter.getBlock().text;
                        escapeAndWrite(text, 0, text.length());
                        htmlWriter.closeSpan();
                        break;
                    default:
                        renderCursorBlock(htmlWriter);
                        break;
                }
            } while (htmlWriter.moveToNext());
            // A final text block can leave its span and word block open, so both are closed;
            // nothing extra is written when the last block is not text.
            if (htmlWriter.getBlock().type == BlockType.BlockTypeText) {
                htmlWriter.closeSpan();
                htmlWriter.closeBlock();
                return;
            }
            return;
        }
        htmlWriter = new HtmlWriter(this.writer);
        htmlWriter.setBlock(block);
        // In linkify mode, each text block is written as a single span, and the span is wrapped in
        // an anchor when the text looks like a web address or an e-mail address.
        if (this.writer.getWordItem().isLinkifyEnabled()) {
            do {
                switch (htmlWriter.getBlock().type) {
                    case BlockTypeText:
                        String text = htmlWriter.getBlock().text;
                        boolean http = text.startsWith("http://");
                        // The contains("@") test skips the regex for most text; the full e-mail
                        // pattern must then match the whole text.
                        boolean email = text.contains("@") && Patterns.EMAIL_ADDRESS.matcher(text).matches();
                        if (http || email) {
                            this.writer.appendOutput("<a href=\"").appendOutput(email ? "mailto:" : "").appendOutput(TextUtils.htmlEncode(text)).appendOutput("\">");
                        }
                        htmlWriter.openSpan();
                        escapeAndWrite(text, 0, text.length());
                        htmlWriter.closeSpan();
                        if (!http && !email) {
                            break;
                        }
                        this.writer.appendOutput("</a>");
                        break;
                    default:
                        renderCursorBlock(htmlWriter);
                        break;
                }
                block = block.next;
            } while (htmlWriter.moveToNext());
            return;
        }
        // Plain mode: hidden text outside Arabic and Hebrew is split per word, other text goes in one
        // escaped span.
        do {
            switch (htmlWriter.getBlock().type) {
                case BlockTypeText:
                    if (htmlWriter.splitsWords()) {
                        renderWords(htmlWriter);
                        break;
                    }
                    // Any span and word block left open by an earlier word-split block are closed
                    // first, so the whole-block span is not nested inside them.
                    if (htmlWriter.isInSpan()) {
                        htmlWriter.closeSpan();
                    }
                    if (htmlWriter.isInClass()) {
                        htmlWriter.closeBlock();
                    }
                    htmlWriter.openSpan();
                    String text = htmlWriter.getBlock().text;
                    escapeAndWrite(text, 0, text.length());
                    htmlWriter.closeSpan();
                    break;
                default:
                    renderCursorBlock(htmlWriter);
                    break;
            }
        } while (htmlWriter.moveToNext());
        // As in highlight mode, a trailing text block gets its open span and block closed.
        if (htmlWriter.getBlock().type == BlockType.BlockTypeText) {
            htmlWriter.closeSpan();
            htmlWriter.closeBlock();
        }
    }

    /**
     * Closes any open span and word block before handing the block to the formatter, so formatter
     * output is not written inside a text span.
     */
    private void renderCursorBlock(HtmlWriter htmlWriter) {
        if (htmlWriter.isInSpan()) {
            htmlWriter.closeSpan();
        }
        if (htmlWriter.isInClass()) {
            htmlWriter.closeBlock();
        }
        this.formatter.formatBlock(htmlWriter.getBlock());
    }

    /**
     * Writes a text block word by word, opening a block and span for each word and putting
     * separator runs in spans of their own. It reads the first and last characters, so it expects
     * non-empty text.
     */
    private void renderWords(HtmlWriter htmlWriter) {
        Block block = htmlWriter.getBlock();
        String text = block.text;
        int len = text.length();
        // When continuing from a previous text block, that block's span is closed. Its word block
        // is closed too if this text starts with a separator, since the word then ended at the
        // boundary.
        if (block.previous != null && block.previous.type == BlockType.BlockTypeText) {
            if (htmlWriter.isInSpan()) {
                htmlWriter.closeSpan();
            }
            if (htmlWriter.isInClass() && this.writer.isSeparator(text.charAt(0))) {
                htmlWriter.closeBlock();
            }
        }
        // A word block is opened only when this text starts inside a word.
        if (!htmlWriter.isInClass() && !this.writer.isSeparator(text.charAt(0))) {
            htmlWriter.openBlock();
        }
        htmlWriter.openSpan();
        int start = 0;
        // A separator seen inside a word ends that word. A non-separator seen outside a word
        // starts a new one: the text since start is written up to the end of its last word, found
        // with wordStart, and that line is closed. Any trailing separators get their own span,
        // then a new block and span are opened.
        for (int i = 0; i < len; i++) {
            if (htmlWriter.isInClass()) {
                if (this.writer.isSeparator(text.charAt(i))) {
                    htmlWriter.setInClass(false);
                }
            } else if (!this.writer.isSeparator(text.charAt(i))) {
                int wstart = wordStart(text, start, i);
                if (wstart == start) {
                    renderSegment(htmlWriter, text, start, i);
                    breakLine(htmlWriter);
                } else {
                    escapeAndWrite(text, start, wstart);
                    closeLine(htmlWriter);
                    renderSegment(htmlWriter, text, wstart, i);
                    breakLine(htmlWriter);
                }
                start = i;
            }
        }
        // Example, with space as the separator: for "go now " with start 3, wordStart returns 6.
        // The last character is a separator, so "now" is written and its line closed, then " "
        // goes in its own span.
        int wstart = wordStart(text, start, len);
        if (this.writer.isSeparator(text.charAt(len - 1))) {
            if (wstart > start) {
                escapeAndWrite(text, start, wstart);
                closeLine(htmlWriter);
            }
            renderSegment(htmlWriter, text, wstart, len);
            return;
        }
        escapeAndWrite(text, start, len);
        // Text that ends inside a word leaves the word open for a following text block; the word
        // is closed here only when the next block is not text.
        if (block.next != null && block.next.type != BlockType.BlockTypeText) {
            closeLine(htmlWriter);
        }
    }

    // Writes the range escaping line breaks and angle brackets for HTML
    private void escapeAndWrite(String text, int offset, int len) {
        // len is an exclusive end index, not a count. For "ab<cd" with offset 2 and len 5 the
        // output is "&lt;cd". A \r\n pair yields two <br/>.
        int pos = 0;
        if (len - offset > 0) {
            int range = len - offset;
            int lastPos = 0;
            while (pos < range) {
                switch (text.charAt(offset + pos)) {
                    case '\n':
                    case '\r':
                        this.writer.appendOutput(text.substring(lastPos + offset, offset + pos));
                        this.writer.appendOutput("<br/>");
                        // lastPos moves past the replaced character, so that character is not
                        // written again with the following text.
                        lastPos = pos + 1;
                        break;
                    case '<':
                        this.writer.appendOutput(text.substring(lastPos + offset, offset + pos));
                        this.writer.appendOutput("&lt;");
                        lastPos = pos + 1;
                        break;
                    case '>':
                        this.writer.appendOutput(text.substring(lastPos + offset, offset + pos));
                        this.writer.appendOutput("&gt;");
                        lastPos = pos + 1;
                        break;
                }
                pos++;
            }
            // Writes what follows the last replaced character up to the end index; with no special
            // characters, this is the whole range.
            this.writer.appendOutput(text.substring(lastPos + offset, len));
        }
    }

    /**
     * Writes the range in a span, opening one only if none is open, and always closes the span
     * afterwards.
     */
    private void renderSegment(HtmlWriter htmlWriter, String text, int offset, int len) {
        if (!htmlWriter.isInSpan()) {
            htmlWriter.openSpan();
        }
        escapeAndWrite(text, offset, len);
        htmlWriter.closeSpan();
    }

    // Returns the end of the last non-separator run within [offset, len), or offset if there is none
    private int wordStart(String text, int offset, int len) {
        // Example, with space as the separator: for "ab  cd" with offset 0 and len 4, the scan
        // from index 3 stops at 'b' at index 1 and returns 2. For a range of only spaces it
        // returns offset.
        for (int i = len - 1; i >= offset; i--) {
            if (!this.writer.isSeparator(text.charAt(i))) {
                offset = i + 1;
                break;
            }
        }
        return offset;
    }

    /**
     * Ends the current word: closes its span first, then its block.
     */
    private static void closeLine(HtmlWriter htmlWriter) {
        htmlWriter.closeSpan();
        htmlWriter.closeBlock();
    }

    /**
     * Starts the next word with a block first and then a span, the reverse of the order used by
     * closeLine.
     */
    private static void breakLine(HtmlWriter htmlWriter) {
        htmlWriter.openBlock();
        htmlWriter.openSpan();
    }
}
