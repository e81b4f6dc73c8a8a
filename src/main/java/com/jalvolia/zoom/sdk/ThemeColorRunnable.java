/*
 * Brightens the screen and animates the theme over one second. The overlay background goes from
 * the customized background color to white, and the frame border from the customized border color
 * to the configured one. It also applies any branding image, refreshes any fragments that exist
 * and applies a pending customization when there is one.
 */
package com.jalvolia.zoom.sdk;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.graphics.drawable.GradientDrawable;

import androidx.core.content.ContextCompat;

final class ThemeColorRunnable implements ValueAnimator.AnimatorUpdateListener, Runnable {
    final ZoomSessionActivityImpl activity;

    ThemeColorRunnable(ZoomSessionActivityImpl activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.brightenScreen();
        // Resource id 0 is never valid on Android, so a zero brandingImage leaves the bottom logo
        // unchanged.
        if (ZoomSDK.isCustomizationSet() && ZoomSDK.currentCustomization.overlayCustomization.brandingImage != 0) {
            this.activity.brandingLogoBottom.setImageDrawable(ContextCompat.getDrawable(this.activity, ZoomSDK.currentCustomization.overlayCustomization.brandingImage));
        }
        ArgbEvaluator argbEvaluator = new ArgbEvaluator();
        // -1 as an ARGB int is opaque white (0xFFFFFFFF), the end color of the background fade;
        // this class itself is the update listener.
        ValueAnimator backgroundAnimator = ValueAnimator.ofObject(argbEvaluator, SharedConfig.resolveColor(this.activity, ZoomSDK.currentCustomization.overlayCustomization.backgroundColor), Integer.valueOf(-1));
        backgroundAnimator.setDuration(1000);
        backgroundAnimator.addUpdateListener(this);
        backgroundAnimator.start();
        // The container background must be a GradientDrawable, or this cast throws.
        final GradientDrawable gradientDrawable = (GradientDrawable) this.activity.outerContainer.getBackground();
        ValueAnimator borderAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), SharedConfig.resolveColor(this.activity, ZoomSDK.currentCustomization.frameCustomization.borderColor), Integer.valueOf(SharedConfig.getBorderColor(this.activity)));
        borderAnimator.setDuration(1000);
        borderAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // The stroke width is set from the configured value on every frame, so only the
                // border color changes during the animation.
                gradientDrawable.setStroke(SharedConfig.getBorderWidthInPx(ThemeColorRunnable.this.activity), ((Integer) valueAnimator.getAnimatedValue()).intValue());
            }
        });
        borderAnimator.start();
        if (this.activity.preEnrollFragment != null) {
            this.activity.preEnrollFragment.refreshCustomization();
        }
        if (this.activity.zoomFragment != null) {
            this.activity.zoomFragment.refreshCustomization();
        }
        if (ZoomSessionActivity.pendingCustomization != null) {
            this.activity.applyCustomization();
        }
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        // Each frame applies the interpolated color and invalidates the view so it redraws.
        this.activity.overlayBackgroundView.setBackgroundColor(((Integer) valueAnimator.getAnimatedValue()).intValue());
        this.activity.overlayBackgroundView.invalidate();
    }
}
