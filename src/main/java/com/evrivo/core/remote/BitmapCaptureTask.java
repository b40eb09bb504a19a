/*
 * Renders a WebView into an in-memory ARGB_8888 bitmap the size of the view and hands it to the
 * service with the owner's mode. Any Throwable is turned into an internal error reply that carries
 * its class and message. In every case the request handler is unlocked at the end.
 */
package com.evrivo.core.remote;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Messenger;

final class BitmapCaptureTask implements Runnable {
    private PictureCapturer capture;
    private Messenger replyTo;

    BitmapCaptureTask(final PictureCapturer capture) {
        this.capture = capture;
        // replyTo is saved here and written back in run(), so the reply goes to the Messenger that
        // was current when the capture was scheduled, even if the shared field changed before the
        // task ran.
        this.replyTo = capture.owner.owner.replyMessage.replyTo;
    }

    /**
     * Generate in memory bitmap
     */
    @Override
    public final void run() {
        // restore reply to responder
        capture.owner.owner.replyMessage.replyTo = replyTo;
        try {
            // A view with zero width or height makes createBitmap throw, so that case is reported
            // as an internal error.
            final Bitmap bitmap = Bitmap.createBitmap(capture.webView.getWidth(), capture.webView
                    .getHeight(), Bitmap.Config.ARGB_8888);
            // render bitmap
            capture.webView.draw(new Canvas(bitmap));
            capture.owner.owner.service.sendImage(capture.owner.owner.replyMessage, capture.owner.mode, bitmap);
            // A failed recycle is ignored so that it cannot turn an image that was already sent
            // into an error report.
            try {
                // release resources
                bitmap.recycle();
            } catch (Exception e) {}
        } catch (Throwable e) {
            capture.owner.owner.service.sendInternalError(capture.owner.owner.replyMessage,
                    "Error while creating image of translation (" + e.getClass().getSimpleName()
                            + ((e.getMessage() == null) ? "" : (": " + e.getMessage())) + ")", e);
        } finally {
            // Runs after success and after failure, so the handler is released once per capture
            // attempt.
            capture.owner.owner.service.requestHandler.unlock();
        }
    }
}
