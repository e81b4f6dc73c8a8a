/*
 * Recolors the retry preview's image border on each frame of the border fade started by
 * ColorTransitionRunnable. The border width stays at the theme's configured value, and the updated
 * drawable is set as the background of both image frames.
 */
package com.jalvolia.zoom.sdk;

import android.animation.ValueAnimator;

/*  package-private  */ final class BorderColorListener implements ValueAnimator.AnimatorUpdateListener {
    private ColorTransitionRunnable colorTransition;

    /*  package-private  */ BorderColorListener(ColorTransitionRunnable colorTransitionRunnable) {
        this.colorTransition = colorTransitionRunnable;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        if (colorTransition.retryScreen.previewFragment != null && colorTransition.retryScreen.isAdded()) {
            // Both frames get the same drawable instance, so this one stroke change is the color
            // that both frames show.
            colorTransition.retryScreen.previewFragment.imageBorderDrawable.setStroke(ZoomThemeUtils.getRetryImageBorderWidth(), ((Integer) animation.getAnimatedValue()));
            colorTransition.retryScreen.previewFragment.firstImageFrame.setBackground(colorTransition.retryScreen.previewFragment.imageBorderDrawable);
            colorTransition.retryScreen.previewFragment.secondImageFrame.setBackground(colorTransition.retryScreen.previewFragment.imageBorderDrawable);
        }
    }
}
