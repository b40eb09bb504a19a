/*
 * Finds the WebView with id body inside the given view and throws IllegalArgumentException at
 * construction when no such view exists.
 */
package com.evrivo.oald;

import android.view.View;
import android.webkit.WebView;

import com.oxford.oald.common.gp.R;

/**
 * The holder to keep inner 'body' view in
 */
public final class BodyViewHolder {
    WebView bodyView;

    public BodyViewHolder(View view) {
        bodyView = (WebView) view.findViewById(R.id.body);
        if (bodyView == null) {
            throw new IllegalArgumentException("View must contain text view with id 'body'");
        }
    }

}
