/*
 * Sets the ready screen's center content message color on each frame of the subtext fade started
 * by ColorTransitionRunnable. Frames are skipped while the center content is missing or the
 * fragment is detached.
 */
package com.jalvolia.zoom.sdk;

import android.animation.ValueAnimator;

/*  package-private  */ final class SubtitleColorListener implements ValueAnimator.AnimatorUpdateListener {
    private ColorTransitionRunnable colorTransition;

    /*  package-private  */ SubtitleColorListener(ColorTransitionRunnable colorTransitionRunnable) {
        this.colorTransition = colorTransitionRunnable;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        if (colorTransition.retryScreen.centerContentFragment != null && colorTransition.retryScreen.isAdded()) {
            colorTransition.retryScreen.centerContentFragment.messageText.setTextColor(((Integer) animator.getAnimatedValue()));
        }
    }
}
