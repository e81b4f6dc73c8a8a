/*
 * Fades an oval view's background drawable from full opacity (255) to a given alpha over a given
 * number of milliseconds. Running the object starts a value animator whose updates set that alpha
 * and request a redraw.
 */
package com.jalvolia.zoom.sdk;

import android.animation.ValueAnimator;

final class AlphaAnimation implements ValueAnimator.AnimatorUpdateListener, Runnable {

    private OvalView view;
    private int endAlpha;
    private int duration;

    AlphaAnimation(OvalView view, int endAlpha, int duration) {
        this.view = view;
        this.endAlpha = endAlpha;
        this.duration = duration;
    }

    @Override
    public final void run() {
        final ValueAnimator frameStrokeAnimator = ValueAnimator.ofInt(255, endAlpha);
        frameStrokeAnimator.setDuration(duration);
        frameStrokeAnimator.addUpdateListener(this);
        frameStrokeAnimator.start();
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        // The view creates the drawable during layout, so frames that arrive before then are
        // skipped.
        if (view.drawable == null) {
            return;
        }
        view.drawable.setAlpha((Integer) valueAnimator.getAnimatedValue());
        view.postInvalidateOnAnimation();
    }

}
