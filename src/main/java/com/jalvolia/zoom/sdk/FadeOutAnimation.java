/*
 * Fades an oval view's fill and stroke to fully transparent over 400 ms, each starting from the
 * alpha its paint has when the object runs.
 */
package com.jalvolia.zoom.sdk;

import android.animation.ValueAnimator;

@SuppressWarnings("WeakerAccess")
final class FadeOutAnimation implements ValueAnimator.AnimatorUpdateListener, Runnable {

    final OvalView view;
    private int duration;

    FadeOutAnimation(OvalView view) {
        this.view = view;
        duration = 400;
    }

    @Override
    public final void run() {
        // Animate the alpha to 0 for the oval fill and the stroke.
        final ValueAnimator ovalAnimator = ValueAnimator.ofInt(view.ovalPaint.getAlpha(), 0);
        ovalAnimator.setDuration(duration);
        ovalAnimator.addUpdateListener(this);

        final ValueAnimator iconAnimator = ValueAnimator.ofInt(view.strokePaint.getAlpha(), 0);
        iconAnimator.setDuration(duration);
        iconAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (view.strokePaint == null) {
                    return;
                }
                view.strokePaint.setAlpha((Integer) animation.getAnimatedValue());
                view.postInvalidateOnAnimation();
            }
        });

        ovalAnimator.start();
        iconAnimator.start();
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        if (view.ovalPaint == null) {
            return;
        }
        // Sets only the alpha; unlike the stroke listener, it does not request a redraw itself.
        view.ovalPaint.setAlpha((Integer) valueAnimator.getAnimatedValue());
    }
}
