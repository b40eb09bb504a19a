/*
 * Waits for the WebView's next picture and then schedules a BitmapCaptureTask 250 ms later on a
 * Handler for the current thread's Looper.
 */
package com.evrivo.core.remote;

import android.graphics.Picture;
import android.os.Handler;
import android.webkit.WebView;

final class PictureCapturer implements WebView.PictureListener {
    final ImageResultCallback owner;
    final WebView webView;

    PictureCapturer(final ImageResultCallback owner, final WebView webView) {
        this.owner = owner;
        this.webView = webView;
    }

    @Override
    public final void onNewPicture(final WebView webView, final Picture picture) {
        // The listener is removed first so that later redraws schedule no further captures.
        this.webView.setPictureListener(null);

        // capture the page after a short delay
        new Handler().postDelayed(new BitmapCaptureTask(this), 250);
    }
}
