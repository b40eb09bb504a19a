/*
 * A URLSpan that keeps the link styling but ignores clicks, because onClick is empty.
 */
package com.evrivo.oald;

import android.text.style.URLSpan;
import android.view.View;

final class ClickDisabledUrlSpan extends URLSpan {
    public ClickDisabledUrlSpan(String url) {
        super(url);
    }

    /**
     * Do nothing
     */
    @Override
    public final void onClick(View widget) {
    }
}
