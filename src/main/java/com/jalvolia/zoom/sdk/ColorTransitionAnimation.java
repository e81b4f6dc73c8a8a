/*
 * Moves an oval view from its current colors to the theme's ready colors over one second. Running
 * the object starts three parallel animators: the oval fill color (handled by this object's own
 * listener), the stroke color, and a white tint over the background drawable whose strength rises
 * from 0 to 1. Each listener skips frames while its target is null and requests a redraw after
 * changing it.
 */
package com.jalvolia.zoom.sdk;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.PorterDuff;

final class ColorTransitionAnimation implements ValueAnimator.AnimatorUpdateListener, Runnable {

    final OvalView view;

    ColorTransitionAnimation(OvalView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        // Starting colors are read from the paints at run time, so both paints must exist by then,
        // and a transition begun mid-fade starts from the faded color.
        final int colorFrom = view.ovalPaint.getColor();
        final int colorTo = ZoomThemeUtils.getReadyOvalFillColor(view.context);
        final ValueAnimator ovalAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
        ovalAnimator.setDuration(1000);
        ovalAnimator.addUpdateListener(this);
        ovalAnimator.start();

        final int colorFromStroke = view.strokePaint.getColor();
        final int colorToStroke = ZoomThemeUtils.getStrokeColor(view.context);
        final ValueAnimator iconAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), colorFromStroke, colorToStroke);
        iconAnimator.setDuration(1000);
        iconAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (view.strokePaint == null) {
                    return;
                }
                view.strokePaint.setColor((Integer) animation.getAnimatedValue());
                view.postInvalidateOnAnimation();
            }
        });
        iconAnimator.start();

        // ofFloat(0f, 1f) resolves to ValueAnimator's static factory, so it targets no property
        // and only feeds the listener a progress value.
        ValueAnimator backgroundDrawableAnimation = ObjectAnimator.ofFloat(0f, 1f);
        backgroundDrawableAnimation.setDuration(1000);
        backgroundDrawableAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                if (view.drawable == null) {
                    return;
                }
                float progress = (Float)valueAnimator.getAnimatedValue();
                int alpha = ZoomThemeUtils.withAlpha(Color.WHITE, progress);
                view.drawable.setColorFilter(alpha, PorterDuff.Mode.SRC_ATOP);
                // At progress 0 the tint is replaced by no color filter at all.
                if (progress == 0) {
                    view.drawable.setColorFilter(null);
                }
                view.postInvalidateOnAnimation();
            }
        });
        backgroundDrawableAnimation.start();
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        if (view.ovalPaint == null) {
            return;
        }
        view.ovalPaint.setColor((Integer) valueAnimator.getAnimatedValue());
        view.postInvalidateOnAnimation();
    }
}
