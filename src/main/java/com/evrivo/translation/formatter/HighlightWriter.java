package com.evrivo.translation.formatter;

import com.evrivo.translation.TranslationRenderer;
import com.evrivo.translation.block.Block;

public final class HighlightWriter extends HtmlWriter {
    public HighlightWriter(TranslationRenderer output) {
        super(output);
    }

    @Override
    final void openBlock() {
        super.openBlock();

        // Highlighted blocks also open an <hl> tag. It uses the style class of the block two steps
        // ahead, or a bare <hl> when there is no such block.
        if (getBlock().isHighlighted) {
            Block next = getBlock().next;

            if (next == null || next.next == null) {
                output.appendOutput("<hl>");
            } else {
                next = next.next;
                output.appendOutput(getSpanTags(next.styleIndex)[0].replace("span", "hl"));
            }
        }
    }

    @Override
    final void closeBlock() {
        // </hl> is written before the block's own closing tag so the tags nest.
        if (getBlock().isHighlighted) {
            output.appendOutput("</hl>");
        }

        super.closeBlock();
    }
}
