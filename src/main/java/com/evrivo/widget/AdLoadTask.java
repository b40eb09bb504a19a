/*
 * Fetches a banner off the main thread and shows it inside an AdsView. onPreExecute creates the
 * BannerStorage and shows or hides the banner view by the storage's active flag. doInBackground
 * sizes the request from the screen width and returns the banner. onPostExecute builds a drawable
 * from the image bytes, fades it in and wires its click to the banner's URL.
 */
package com.evrivo.widget;

import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.oxford.oald.common.gp.R;
import com.torvibex.component.news.BannerImage;
import com.torvibex.component.news.BannerStorage;

import java.io.ByteArrayInputStream;

/** таск загрузки изображения */
final class AdLoadTask extends AsyncTask {
    
    /**
     * Created in onPreExecute, which AsyncTask runs on the main thread before doInBackground, so
     * doInBackground can use it without a null check.
     */
    private BannerStorage loader;
    
    final AdsView adsView;
    
    AdLoadTask(AdsView adsView) {
        this.adsView = adsView;
    }
    
    @Override
    protected final Object doInBackground(final Object[] params) {
        final DisplayMetrics displaymetrics = adsView.getResources().getDisplayMetrics();
        // On a 1080-pixel-wide screen this passes 360 and 1080; the third of the width is
        // truncated to an int.
        loader.setSize((int)(displaymetrics.widthPixels / 3.0f), displaymetrics.widthPixels);
        return loader.getBanner();
    }

    /**
     * A null result or a missing or empty image hides the whole ad area.
     */
    @Override
    protected final void onPostExecute(final Object object) {
        final BannerImage bannerImage = (BannerImage) object;
        if ((bannerImage != null) && (bannerImage.imageBytes != null) && (bannerImage.imageBytes.length != 0)) {
            final byte[] imageBuffer = bannerImage.imageBytes;           
            adsView.findViewById(R.id.ads_layout).setVisibility(View.VISIBLE);
            adsView.findViewById(R.id.banner).setVisibility(View.VISIBLE);
            // The url object is turned into a String here; a null url leaves the banner with no
            // click listener below.
            final String url = bannerImage.url != null ? bannerImage.url.toString() : null;
            final BitmapDrawable bitmap = new BitmapDrawable(adsView.getContext().getResources(), new ByteArrayInputStream(imageBuffer));
            final ImageView banner = (ImageView) adsView.findViewById(R.id.banner);
            final AlphaAnimation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
            fadeInAnimation.setDuration(700L);
            final AlphaAnimation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
            fadeOutAnimation.setDuration(500L);
            fadeOutAnimation.setAnimationListener(new BannerFadeListener(banner, bitmap, fadeInAnimation));
            banner.setScaleType(ImageView.ScaleType.FIT_XY);
            banner.setImageDrawable(bitmap);
            banner.startAnimation(fadeInAnimation);
            if ((url != null)) {
                banner.setOnClickListener(new AdClickListener(this, url));
            } else {
                // Passing null removes any click listener set earlier on this view, so a banner
                // without a URL does not open anything.
                banner.setOnClickListener(null);
            }
            banner.setVisibility(View.VISIBLE);
        } else {
            adsView.findViewById(R.id.ads_layout).setVisibility(View.GONE);
        }
        // postInvalidate requests a redraw of the AdsView after the visibility changes above.
        adsView.postInvalidate();
    }

    @Override
    protected final void onPreExecute() {
        loader = new BannerStorage(adsView.getContext());
        if (!BannerStorage.isAdActive()) {
            adsView.findViewById(R.id.banner).setVisibility(View.GONE);
        } else {
            adsView.findViewById(R.id.banner).setVisibility(View.VISIBLE);
        }
    }
}
