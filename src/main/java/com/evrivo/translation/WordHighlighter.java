/*
 * Marks the blocks of an entry that match the current search word. highlightMatches first picks a
 * starting point: the label block whose label equals the word item's sort key, or the given block
 * when there is no sort key. locateMatch then splits the search text with the renderer's
 * separators and tries those words against successive paragraph-start blocks until a run matches.
 * The run's first block and the block after it are kept in currentMatch and lastMatch, and only
 * paragraph starts inside that range are compared with the requested words and highlighted.
 */
package com.evrivo.translation;

import android.text.TextUtils;

import com.evrivo.core.WordSearcher;
import com.evrivo.translation.block.Block;
import com.evrivo.translation.block.LabelBlock;
import com.evrivo.translation.block.TextBlock;
import com.evrivo.translation.formatter.TranslationFormatter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class WordHighlighter {
    /**
     * First block of the matched run, or null when no run matched.
     */
    private Block currentMatch;
    /**
     * Block after the matched run; it is null when the run reaches the end of the chain, and
     * highlighting then continues to the end.
     */
    private Block lastMatch;
    private TranslationFormatter formatter;
    private TranslationRenderer renderer;

    public WordHighlighter(TranslationRenderer renderer, TranslationFormatter formatter) {
        this.renderer = renderer;
        this.formatter = formatter;
    }

    /**
     * Both match fields are reset first, so a failed or empty search leaves no old range behind.
     */
    private void locateMatch(Block startBlock, String searchText) {
        this.currentMatch = null;
        this.lastMatch = null;
        if (TextUtils.isEmpty(searchText)) {
            return;
        }
        WordSearcher dictionary = this.renderer.getDictionary();
        List words = new ArrayList();
        int length = searchText.length();
        int wordStart = 0;
        // Splits on the session's separators and drops empty pieces; if space and hyphen are
        // separators, "ice-cream bar" gives ice, cream and bar.
        for (int i = 0; i < length; i++) {
            if (this.renderer.isSeparator(searchText.charAt(i))) {
                if (wordStart != i) {
                    words.add(searchText.substring(wordStart, i));
                }
                wordStart = i + 1;
            }
        }
        if (wordStart < length) {
            words.add(searchText.substring(wordStart, length));
        }
        // The search begins at startBlock only if it starts a paragraph; otherwise it begins at
        // the next block that does.
        Block current = startBlock.startsParagraph ? startBlock : findNextHeadEntry(startBlock);
        while (true) {
            if (current == null) {
                return;
            }
            if (matchWords(current, words, dictionary)) {
                this.currentMatch = current;
                return;
            }
            current = findNextHeadEntry(current);
        }
    }

    /**
     * Each word must equal the text of one paragraph-start block, in order; running out of blocks
     * before running out of words fails. These blocks are cast to TextBlock, so they must be
     * TextBlocks.
     */
    private boolean matchWords(Block block, List words, WordSearcher dictionary) {
        Block current = block;
        Iterator iterator = words.iterator();
        while (iterator.hasNext() && current != null) {
            String word = (String) iterator.next();
            if (dictionary.compareStrings(word, this.formatter.collectText((TextBlock) current, false)) != 0) {
                return false;
            }
            // Skips the matched entry's text blocks, then moves on to the next paragraph start.
            current = findNextHeadEntry(this.formatter.advanceTextBlocks(current, false));
        }
        if (iterator.hasNext()) {
            return false;
        }
        this.lastMatch = current;
        return true;
    }

    /**
     * Never returns current itself, only a later block, and returns null when none follows.
     */
    private static Block findNextHeadEntry(Block current) {
        if (current == null) {
            return null;
        }
        for (current = current.next; current != null; current = current.next) {
            if (current.startsParagraph) {
                return current;
            }
        }
        return null;
    }

    public final void highlightMatches(Collection words, Block startBlock) {
        if (words.isEmpty()) {
            return;
        }
        WordSearcher dictionary = this.renderer.getDictionary();
        String sortKey = this.renderer.getWordItem().getSortKey();
        String searchText = this.renderer.getSearchWord();

        if (TextUtils.isEmpty(searchText)) {
            return;
        }
        Block current = null;
        // Without a sort key the search starts at startBlock; with one it starts only at the label
        // block that equals the key, and nothing is highlighted if there is no such label.
        if (sortKey == null) {
            locateMatch(startBlock, searchText);
            current = this.currentMatch;
        } else {
            Block labelBlock = startBlock;
            while (true) {
                if (labelBlock == null) {
                    break;
                }
                if ((labelBlock instanceof LabelBlock) && ((LabelBlock) labelBlock).label != null && ((LabelBlock) labelBlock).label.equals(sortKey)) {
                    break;
                }
                labelBlock = labelBlock.next;
            }
            if (labelBlock != null) {
                locateMatch(labelBlock, searchText);
                current = this.currentMatch;
            } else {
                return;
            }
        }
        // Walks each block from the first match up to lastMatch, which is itself excluded.
        while (current != null) {
            if (current.equals(this.lastMatch)) {
                return;
            }
            if (current.startsParagraph) {
                Iterator iterator = words.iterator();
                while (iterator.hasNext()) {
                    String word = (String) iterator.next();
                    // A word that the dictionary treats as equal to the empty string is compared
                    // with compareWords instead of compareStrings.
                    boolean matchesEmpty = dictionary.compareStrings(word, "") == 0;

                    String cellText = this.formatter.collectText((TextBlock) current, false);
                    if (!TextUtils.isEmpty(cellText)) {
                        if ((matchesEmpty && dictionary.compareWords(word, cellText) == 0) || (!matchesEmpty && dictionary.compareStrings(word, cellText) == 0)) {
                            current.isHighlighted = true;
                            this.formatter.advanceTextBlocks(current, true);
                        }
                    }
                }
            }
            current = current.next;
        }
    }
}
