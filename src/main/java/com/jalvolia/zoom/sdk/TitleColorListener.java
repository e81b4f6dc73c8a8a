/*
 * Sets the ready screen's center content header color on each frame of the header fade started by
 * ColorTransitionRunnable. Frames are skipped while the center content is missing or the fragment
 * is detached.
 */
package com.jalvolia.zoom.sdk;

import android.animation.ValueAnimator;

/*  package-private  */ final class TitleColorListener implements ValueAnimator.AnimatorUpdateListener {
    private ColorTransitionRunnable colorTransition;

    TitleColorListener(ColorTransitionRunnable colorTransitionRunnable) {
        this.colorTransition = colorTransitionRunnable;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        if (colorTransition.retryScreen.centerContentFragment != null && colorTransition.retryScreen.isAdded()) {
            colorTransition.retryScreen.centerContentFragment.headerText.setTextColor(((Integer) animator.getAnimatedValue()));
        }
    }
}
