/*
 * Restores a capture frame's stroke alpha over 100 ms, from its current value to the alpha channel
 * of the themed capture-frame stroke color, redrawing on each frame.
 */
package com.jalvolia.zoom.sdk;

import android.animation.ValueAnimator;

final class FadeInTask implements ValueAnimator.AnimatorUpdateListener, Runnable {

    private CaptureFrameView view;
    private int duration;

    FadeInTask(CaptureFrameView view) {
        this.view = view;
        this.duration = 100;
    }

    @Override
    public final void run() {
        // Reads the stroke paint's alpha directly, so this must run after the view's posted setup
        // has created the paint.
        final ValueAnimator frameStrokeAnimator = ValueAnimator.ofInt(view.strokePaint.getAlpha(), ZoomThemeUtils.getColorAlpha(view.context, ZoomThemeUtils.getCaptureFrameStrokeColor(view.context)));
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
