/*
 * Updates four text views of the retry preview on each frame of the subtext color fade: the
 * message, both image captions and the footer. ColorTransitionRunnable attaches it, and it reaches
 * the preview through that runnable's retryScreen field.
 */
package com.jalvolia.zoom.sdk;

import android.animation.ValueAnimator;

/*  package-private  */ final class AllTextColorListener implements ValueAnimator.AnimatorUpdateListener {
    private ColorTransitionRunnable colorTransition;

    /*  package-private  */ AllTextColorListener(ColorTransitionRunnable colorTransitionRunnable) {
        this.colorTransition = colorTransitionRunnable;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        // Skips the frame when the preview is gone or the retry fragment is no longer added,
        // because the animator may still be running after that.
        if (colorTransition.retryScreen.previewFragment != null && colorTransition.retryScreen.isAdded()) {
            colorTransition.retryScreen.previewFragment.messageText.setTextColor(((Integer) animator.getAnimatedValue()));
            colorTransition.retryScreen.previewFragment.firstImageCaption.setTextColor(((Integer) animator.getAnimatedValue()));
            colorTransition.retryScreen.previewFragment.secondImageCaption.setTextColor(((Integer) animator.getAnimatedValue()));
            colorTransition.retryScreen.previewFragment.footerText.setTextColor(((Integer) animator.getAnimatedValue()));
        }
    }
}
