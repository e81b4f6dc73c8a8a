/*
 * Tints the retry preview's oval image with each frame of the oval stroke color fade that
 * ColorTransitionRunnable starts. Frames are ignored once the preview is gone or the fragment is
 * detached.
 */
package com.jalvolia.zoom.sdk;

import android.animation.ValueAnimator;
import android.graphics.PorterDuff;

/*  package-private  */ final class ColorFilterListener implements ValueAnimator.AnimatorUpdateListener {
    private ColorTransitionRunnable colorTransition;

    /*  package-private  */ ColorFilterListener(ColorTransitionRunnable colorTransitionRunnable) {
        this.colorTransition = colorTransitionRunnable;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        if (colorTransition.retryScreen.previewFragment != null && colorTransition.retryScreen.isAdded()) {
            // SRC_IN keeps the image's alpha shape and replaces its pixels with the animated
            // color, so the oval shows one solid tint.
            colorTransition.retryScreen.previewFragment.ovalImageView.setColorFilter(((Integer) animator.getAnimatedValue()), PorterDuff.Mode.SRC_IN);
        }
    }
}
