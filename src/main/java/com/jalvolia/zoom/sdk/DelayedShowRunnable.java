/*
 * Fades the session screen in. The camera container either animates in or simply appears after a
 * posted 800 ms delay. The overlay, frames, containers and the optional back button then fade to
 * full opacity over 800 ms.
 */
package com.jalvolia.zoom.sdk;

import android.os.Handler;

final class DelayedShowRunnable implements Runnable {
    final ZoomSessionActivityImpl activity;
    private Handler handler;

    DelayedShowRunnable(ZoomSessionActivityImpl activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    public final void run() {
        // Does nothing once the session is ending, so no view on a closing screen is animated.
        if (this.activity.isSessionEnding()) {
            return;
        }
        // With animation on, the container is made visible (0 is VISIBLE) and fades in over 400 ms
        // after an 800 ms delay; without it, the container is shown at full alpha after the same
        // 800 ms through the handler.
        if (this.activity.animateCameraContainer) {
            this.activity.cameraContainer.setVisibility(0);
            this.activity.cameraContainer.animate().alpha(1.0f).setDuration(400).setStartDelay(800).start();
        } else {
            final DelayedShowRunnable delayedShowRunnable = this;
            this.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    delayedShowRunnable.activity.cameraContainer.setVisibility(0);
                    delayedShowRunnable.activity.cameraContainer.setAlpha(1.0f);
                }
            }, 800);
        }
        this.activity.overlayBackgroundView.animate().alpha(1.0f).setDuration(800).start();
        this.activity.signupContainer.animate().alpha(1.0f).setDuration(800).start();
        this.activity.subZoomFrame.animate().alpha(1.0f).setDuration(800).start();
        this.activity.borderCover.animate().alpha(1.0f).setDuration(800).start();
        this.activity.zoomFrameShadowView.animate().alpha(1.0f).setDuration(800).start();
        this.activity.outerContainer.animate().alpha(1.0f).setDuration(800).start();
        if (this.activity.customLocationBackButton != null) {
            this.activity.customLocationBackButton.animate().alpha(1.0f).setDuration(800).start();
        }
    }
}
