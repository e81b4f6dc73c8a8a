/*
 * Brings up the ID-scan screens: it turns signup off, makes the camera, type and scan layouts
 * visible, and fades them with 300 ms decelerating animations that start after 600 ms. The buttons
 * get their listeners only when the type background's animation ends, so they are not wired until
 * the fade finishes.
 */
package com.jalvolia.zoom.sdk;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.animation.DecelerateInterpolator;

final class FadeInRunnable implements Runnable {
    final ZoomSessionActivityImpl activity;
    private boolean reverse;

    FadeInRunnable(ZoomSessionActivityImpl activity, boolean reverse) {
        this.activity = activity;
        this.reverse = reverse;
    }

    @Override
    public final void run() {
        this.activity.activateSignup(false);
        this.activity.idScanCameraLayout.setVisibility(0);
        this.activity.idScanTypeLayout.setVisibility(0);
        this.activity.idScanLayout.setVisibility(0);
        // When not reversing, the type content is hidden (8 is GONE) and the type layout fades
        // out. The transition cover goes from alpha 1 to 0 starting at 900 ms, and the expected
        // frames are set up for the current idType.
        if (!this.reverse) {
            this.activity.idScanTypeLayoutContent.setVisibility(8);
            this.activity.idScanTypeLayout.animate().alpha(0.0f).setDuration(300).setStartDelay(600).setInterpolator(new DecelerateInterpolator());
            this.activity.idScanCameraTransitionView.setAlpha(1.0f);
            this.activity.idScanCameraTransitionView.animate().alpha(0.0f).setDuration(300).setStartDelay(900).setInterpolator(new DecelerateInterpolator());
            this.activity.setupExpectedFrames(this.activity.idType);
        }
        this.activity.idScanLayout.animate().alpha(1.0f).setDuration(300).setStartDelay(600).setInterpolator(new DecelerateInterpolator());
        // The configured alpha is on a 0 to 255 scale; dividing by 255 turns 128, for example,
        // into about 0.5 for the view animator.
        float selectionBackgroundAlpha = ((float) SharedConfig.getSelectionBackgroundAlpha(this.activity)) / 255.0f;
        final FadeInRunnable fadeInRunnable = this;
        this.activity.idScanTypeLayoutBackground.animate().alpha(selectionBackgroundAlpha).setDuration(300).setStartDelay(600).setInterpolator(new DecelerateInterpolator()).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                fadeInRunnable.activity.setButtonListeners();
            }
        });
    }
}
