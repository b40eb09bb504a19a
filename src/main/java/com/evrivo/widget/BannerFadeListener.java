/*
 * Swaps in a drawable and restarts a fade when an animation ends: onAnimationEnd puts the stored
 * drawable on the image view with FIT_XY scaling, then starts the stored animation on it. The
 * start and repeat callbacks do nothing.
 */
package com.evrivo.widget;

import android.graphics.drawable.BitmapDrawable;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

/** Класс управления анимацией баннера*/
final class  BannerFadeListener implements Animation.AnimationListener {
    
    private ImageView imageView;
    private BitmapDrawable drawable;
    private AlphaAnimation animation;
    
    BannerFadeListener(ImageView imageView, BitmapDrawable drawable, AlphaAnimation animation) {
        this.imageView = imageView;
        this.drawable = drawable;
        this.animation = animation;
    }
    
    @Override
    public final void onAnimationEnd(final Animation animation) {
        // FIT_XY is set again so the new drawable stretches to the view's bounds, matching
        // AdLoadTask.
        this.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        this.imageView.setImageDrawable(this.drawable);
        this.imageView.startAnimation(this.animation);                            
    }
    
    @Override
    public final void onAnimationRepeat(final Animation animation) {
        
    }
    
    @Override
    public final void onAnimationStart(final Animation animation) {
        
    }

}
