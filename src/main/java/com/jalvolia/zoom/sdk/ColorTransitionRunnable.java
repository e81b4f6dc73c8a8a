/*
 * Fades the retry screen's text and outline colors to the current theme over one second, posted to
 * the main looper from RetryScreenFragment.onStyleUpdated. The base class calls onFragmentReady
 * only while the fragment is still added. With a preview present it starts four animators: header,
 * subtexts, image border and oval tint. Otherwise, when the center content views exist, it fades
 * the ready screen's header and message. Each listener re-checks on every frame that its target
 * still exists and that the fragment is added.
 */
package com.jalvolia.zoom.sdk;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Fragment;

/*  package-private  */ final class ColorTransitionRunnable extends FragmentWeakRunnable implements ValueAnimator.AnimatorUpdateListener {
    /**
     * Shared with every listener created here; they read previewFragment and centerContentFragment
     * from it on each frame, not when they are created.
     */
    final RetryScreenFragment retryScreen;

    ColorTransitionRunnable(RetryScreenFragment refZoomRetryFragment, Fragment fragment) {
        super(fragment);
        this.retryScreen = refZoomRetryFragment;
    }

    @Override
    public final void onFragmentReady() {
        if (retryScreen.previewFragment != null) {
            int color = retryScreen.previewFragment.headerText.getCurrentTextColor();
            int retryTextColor = ZoomThemeUtils.getRetryHeaderTextColor(retryScreen.getActivity());
            // ArgbEvaluator interpolates each ARGB channel separately from the header's current
            // color to the retry header color over 1000 ms; this runnable is itself the listener
            // for this one animator.
            ValueAnimator anim = ValueAnimator.ofObject(new ArgbEvaluator(), color, retryTextColor);
            anim.setDuration(1000L);
            anim.addUpdateListener(ColorTransitionRunnable.this);
            anim.start();

            color = retryScreen.previewFragment.messageText.getCurrentTextColor();
            retryTextColor = ZoomThemeUtils.getRetrySubtextTextColor(retryScreen.getActivity());
            anim = ValueAnimator.ofObject(new ArgbEvaluator(), color, retryTextColor);
            anim.setDuration(1000);
            anim.addUpdateListener(new AllTextColorListener(this));
            anim.start();

            // The border and oval fades start from the customization color rather than from what
            // the view shows, so each fade always begins at the configured value.
            color = ZoomThemeUtils.resolveColor(retryScreen.getActivity(), ZoomSDK.currentCustomization.guidanceCustomization.retryScreenImageBorderColor);
            retryTextColor = ZoomThemeUtils.getRetryImageBorderColor(retryScreen.getActivity());
            anim = ValueAnimator.ofObject(new ArgbEvaluator(), color, retryTextColor);
            anim.setDuration(1000);
            anim.addUpdateListener(new BorderColorListener(this));
            anim.start();

            color = ZoomThemeUtils.resolveColor(retryScreen.getActivity(), ZoomSDK.currentCustomization.guidanceCustomization.retryScreenOvalStrokeColor);
            retryTextColor = ZoomThemeUtils.getRetryOvalStrokeColor(retryScreen.getActivity());
            anim = ValueAnimator.ofObject(new ArgbEvaluator(), color, retryTextColor);
            anim.setDuration(1000);
            anim.addUpdateListener(new ColorFilterListener(this));
            anim.start();
        } else if (!(retryScreen.centerContentFragment == null ||
                retryScreen.centerContentFragment.headerText == null ||
                retryScreen.centerContentFragment.messageText == null)) {
            // Reached only when there is no preview and the center content fragment and both of
            // its text views are non-null; otherwise nothing is animated.
            int color = retryScreen.centerContentFragment.headerText.getCurrentTextColor();
            int retryTextColor = ZoomThemeUtils.getReadyHeaderTextColor(retryScreen.getActivity());
            ValueAnimator anim = ValueAnimator.ofObject(new ArgbEvaluator(), color, retryTextColor);
            anim.setDuration(1000);
            anim.addUpdateListener(new TitleColorListener(this));
            anim.start();

            color = retryScreen.centerContentFragment.messageText.getCurrentTextColor();
            retryTextColor = ZoomThemeUtils.getReadySubtextTextColor(retryScreen.getActivity());
            anim = ValueAnimator.ofObject(new ArgbEvaluator(), color, retryTextColor);
            anim.setDuration(1000);
            anim.addUpdateListener(new SubtitleColorListener(this));
            anim.start();
        }
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        // Header frames are dropped once the preview is gone or the fragment is detached.
        if (retryScreen.previewFragment != null && retryScreen.isAdded()) {
            retryScreen.previewFragment.headerText.setTextColor(((Integer) animator.getAnimatedValue()));
        }
    }
}
