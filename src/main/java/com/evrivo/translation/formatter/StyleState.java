/*
 * Pairs a text-size value with its own spannable text builder.
 */
package com.evrivo.translation.formatter;

import android.text.SpannableStringBuilder;

final class StyleState {

    int textSize;
    SpannableStringBuilder text = new SpannableStringBuilder();
}
