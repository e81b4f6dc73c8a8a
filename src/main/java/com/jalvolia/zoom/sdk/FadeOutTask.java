/*
 * Fades a capture frame's stroke from its current alpha to 0 over 100 ms, the counterpart of
 * FadeInTask, redrawing each frame.
 */
package com.jalvolia.zoom.sdk;

import android.animation.ValueAnimator;

final class FadeOutTask implements ValueAnimator.AnimatorUpdateListener, Runnable {

    private CaptureFrameView view;
    private int duration;

    FadeOutTask(CaptureFrameView view) {
        this.view = view;
        this.duration = 100;
    }

    @Override
    public final void run() {
        // Starting from the current alpha means a fade-out begun mid-fade-in continues from the
        // partial value instead of jumping.
        final ValueAnimator frameStrokeAnimator = ValueAnimator.ofInt(view.strokePaint.getAlpha(), 0);
        frameStrokeAnimator.setDuration(duration);
        frameStrokeAnimator.addUpdateListener(this);
        frameStrokeAnimator.start();
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        if (view.strokePaint == null) {
            return;
        }
        view.strokePaint.setAlpha((Integer) valueAnimator.getAnimatedValue());
        view.postInvalidateOnAnimation();
    }
}
