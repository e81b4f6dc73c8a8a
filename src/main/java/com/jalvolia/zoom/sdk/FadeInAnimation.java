/*
 * Animates an oval view's fill and stroke alpha over one second, from full opacity to the alpha
 * channels of the configured ready-screen fill color and oval stroke color. Both animators start
 * together when the object runs; this object listens to the fill and an inner listener to the
 * stroke.
 */
package com.jalvolia.zoom.sdk;

import android.animation.ValueAnimator;

@SuppressWarnings("WeakerAccess")
final class FadeInAnimation implements ValueAnimator.AnimatorUpdateListener, Runnable {

    final OvalView view;
    private int duration;

    FadeInAnimation(OvalView view) {
        this.view = view;
        duration = 1000;
    }

    @Override
    public final void run() {
        // Animate both the oval fill and the stroke.
        final ValueAnimator ovalAnimator = ValueAnimator.ofInt(255, ZoomThemeUtils.getColorAlpha(view.context, ZoomSDK.currentCustomization.guidanceCustomization.readyScreenOvalFillColor));
        ovalAnimator.setDuration(duration);
        ovalAnimator.addUpdateListener(this);

        final ValueAnimator iconAnimator = ValueAnimator.ofInt(255, ZoomThemeUtils.getColorAlpha(view.context, ZoomSDK.currentCustomization.ovalCustomization.strokeColor));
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

        // Start the animation of the stroke and the oval's fill.
        ovalAnimator.start();
        iconAnimator.start();
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        if (view.ovalPaint == null) {
            return;
        }
        view.ovalPaint.setAlpha((Integer) valueAnimator.getAnimatedValue());
        view.postInvalidateOnAnimation();
    }
}
