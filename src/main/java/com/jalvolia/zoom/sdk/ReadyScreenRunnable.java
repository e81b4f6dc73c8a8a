package com.jalvolia.zoom.sdk;

import android.app.Fragment;
import android.os.Handler;

/*  package-private  */ final class ReadyScreenRunnable extends FragmentWeakRunnable {
    final RetryScreenFragment retryScreen;

    ReadyScreenRunnable(RetryScreenFragment retryScreen, Fragment fragment) {
        super(fragment);
        this.retryScreen = retryScreen;
    }

    @Override
    final void onFragmentReady() {
        RetryScreenFragment refZoomRetryFragment = retryScreen;
        // Created on every run, but shown only in the step 1 branch; in the other branch it is
        // only stored on the fragment for later actions and color fades.
        refZoomRetryFragment.centerContentFragment = FeedbackCenterContentFragment.newOvalInstance(
                retryScreen.getResources().getString(R.string.zoom_instructions_header_ready),
                retryScreen.getResources().getString(R.string.zoom_instructions_message_ready),
                FeedbackCenterContentFragment.ScreenType.READY_OVAL,
                retryScreen.zoomBackground.getOvalBounds().top,
                retryScreen.zoomBackground.getOvalBounds().bottom
        );
        if (retryScreen.stepIndex == 1) {
            retryScreen.getFragmentManager().beginTransaction().setCustomAnimations(R.animator.zoom_no_delay_fade_in, 0).replace(R.id.centerContentFrameLayout, retryScreen.centerContentFragment).commitAllowingStateLoss();
            retryScreen.actionButton.setText(R.string.zoom_action_im_ready);
            // Sets full opacity (255) before startDrawing so the oval is drawn solid.
            retryScreen.zoomBackground.ovalPaint.setAlpha(255);
            retryScreen.zoomBackground.startDrawing();
            new Handler().postDelayed(
                    new ReadyDelayRunnable(this, retryScreen),
                    500L
            );
        } else {
            if (retryScreen.previewFragment != null && ZoomThemeUtils.getRetrySlideshowImages().length != 0) {
                new Handler().postDelayed(new PreviewResumeRunnable(this, retryScreen), 10);
            }
            retryScreen.actionButton.setText(R.string.zoom_action_ok);
        }
        // Re-enabled in both branches; onButtonsEnabled disables the action button before posting
        // this.
        retryScreen.actionButton.setEnabled(true);
    }
}
