/*
 * Runs on PictureCache's loader thread and turns picture requests into cached drawables that are
 * sent back to the requester.
 */
package com.evrivo.core;

import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

final class PictureLoadHandler extends Handler {
    private PictureCache pictureCache;

    public PictureLoadHandler(PictureCache pictureCache, Looper looper) {
        super(looper);
        this.pictureCache = pictureCache;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        int index = msg.arg1;
        BitmapDrawable drawable = pictureCache.loadDrawable(index);
        pictureCache.cache.put(index, drawable);
        // Drop the oldest entry once the cache grows past 100 pictures
        if (pictureCache.cache.size() > 100) {
            // The map keeps insertion order, so the first key is the oldest: for example, storing
            // the 101st new picture drops the first one stored.
            pictureCache.cache.remove(pictureCache.cache.keySet().iterator().next());
        }
        try {
            // The reply, with what 1 and the drawable, goes to the sender's Messenger in replyTo;
            // a failed send is only printed.
            msg.replyTo.send(obtainMessage(1, drawable));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

}
