/*
 * Runs the retry flow after a failed attempt, then tells the host activity to retry or cancel. It
 * shows a preview of retry tips when retry reasons exist and the retry screen is enabled,
 * otherwise a ready screen. stepIndex tracks progress and the action button advances it. A
 * 60-second timeout on timeoutHandler cancels through the host; it is cleared on pause, cancel and
 * confirmation, and recreated in onButtonsEnabled if it is missing. Delayed work goes through
 * FragmentWeakRunnable, so it stops once the fragment is detached.
 */
package com.jalvolia.zoom.sdk;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public final class RetryScreenFragment extends ZoomBaseDialogFragment {

    /**
     * Later replaced by ReadyScreenRunnable with the oval ready instance; TitleColorListener and
     * SubtitleColorListener read its text views.
     */
    FeedbackCenterContentFragment centerContentFragment;
    PreviewFragment previewFragment;
    /**
     * Starts at 0 and is set to 1 when the ready screen is added at creation; each
     * onActionTriggered adds 1 at the end, and any value above 0 lets the next action confirm.
     */
    int stepIndex = 0;

    private Handler timeoutHandler;
    /**
     * Passed to onRetryCancelled; it is refreshed from the zoomTimeout argument when the timeout
     * fires.
     */
    private boolean timedOut;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        timeoutHandler = new Handler();
        // After 60000 ms, if the fragment is still added and has an activity, reports a cancel to
        // the host using the zoomTimeout flag.
        timeoutHandler.postDelayed(new FragmentWeakRunnable(this) {
            @Override
            final void onFragmentReady() {
                HostActivity activity = (HostActivity) getActivity();
                if (activity != null) {
                    timedOut = getArguments().getBoolean("zoomTimeout");
                    activity.onRetryCancelled(timedOut);
                }
            }
        }, 60000L);
        getArguments().getBoolean("RetryWarningFlag");
        timedOut = getArguments().getBoolean("zoomTimeout");
        centerContentFragment = FeedbackCenterContentFragment.newInstance(
                "",
                "",
                FeedbackCenterContentFragment.ScreenType.GENERIC);
        previewFragment = new PreviewFragment();

        // The preview is chosen only with at least one retry reason and the retry screen enabled.
        // Otherwise the ready screen is shown if it is enabled, and stepIndex becomes 1. With both
        // off, nothing is added and stepIndex stays 0.
        if (SessionState.getRetryReasons().size() != 0 && ZoomSDK.currentCustomization.enableRetryScreen) {
            getFragmentManager().beginTransaction().setCustomAnimations(R.animator.zoom_no_delay_fade_in, 0).add(R.id.centerContentFrameLayout, previewFragment).commitAllowingStateLoss();
        } else if (ZoomSDK.currentCustomization.enableReadyScreen) {
            getFragmentManager().beginTransaction().setCustomAnimations(R.animator.zoom_no_delay_fade_in, 0).add(R.id.centerContentFrameLayout, centerContentFragment).commitAllowingStateLoss();
            stepIndex = 1;
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (timeoutHandler != null) {
            // A null token removes every pending callback, including the timeout. Setting the
            // handler to null signals onButtonsEnabled to repost it.
            timeoutHandler.removeCallbacksAndMessages(null);
            timeoutHandler = null;
        }
        // Stops the preview slideshow; ReadyScreenRunnable may resume it later through
        // PreviewResumeRunnable.
        if (previewFragment != null && previewFragment.slideshow != null) {
            previewFragment.slideshow.stop();
        }
    }

    @Override
    protected final void onButtonsEnabled() {
        // Hides the center content and disables the action button until ReadyScreenRunnable
        // re-enables it.
        centerContentView.setVisibility(View.GONE);
        actionButton.setEnabled(false);

        int backgroundAlpha = ZoomThemeUtils.getBackgroundAlpha(getActivity());
        // Animates the background alpha from the theme value down to 0.
        zoomBackground.postDelayed(
                new AlphaAnimation(zoomBackground, backgroundAlpha, 0),
                0L
        );

        if (timeoutHandler == null) {
            timeoutHandler = new Handler();
            timeoutHandler.postDelayed(new FragmentWeakRunnable(this) {
                @Override
                final void onFragmentReady() {
                    HostActivity activity = (HostActivity) getActivity();
                    if (activity != null) {
                        timedOut = getArguments().getBoolean("zoomTimeout");
                        activity.onRetryCancelled(timedOut);
                    }
                }
            }, 60000L);
        }
        // Posted to the timeout handler, so a later removeCallbacksAndMessages also drops it if it
        // has not run yet.
        timeoutHandler.post(new ReadyScreenRunnable(
                RetryScreenFragment.this,
                RetryScreenFragment.this
        ));
    }

    @Override
    protected final void onCancelled() {
        // The cancel is reported first; the pending timeout is removed right after, so it cannot
        // report a second cancel later.
        HostActivity activity = (HostActivity) getActivity();
        if (activity != null) {
            activity.onRetryCancelled(timedOut);
        }
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
            timeoutHandler = null;
        }
        if (previewFragment != null && previewFragment.slideshow != null) {
            previewFragment.slideshow.stop();
        }
    }

    @Override
    protected final void onActionTriggered() {
        if (previewFragment != null && previewFragment.slideshow != null) {
            previewFragment.slideshow.stop();
        }

        // From step 0 with the ready screen enabled, the center content slides in and stepIndex
        // stays 0, so this call only re-enables the buttons after 900 ms and ends at 1. With the
        // ready screen disabled, stepIndex becomes 1, the call confirms at once and ends at 2.
        if (stepIndex == 0) {
            stepIndex = 0;
            if (ZoomSDK.currentCustomization.enableReadyScreen) {
                FeedbackCenterContentFragment fragment = centerContentFragment;
                getFragmentManager().beginTransaction().setCustomAnimations(R.anim.zoom_slide_in_left, R.anim.zoom_slide_out_left).replace(R.id.centerContentFrameLayout, fragment, "centerContentFrameLayout").commitAllowingStateLoss();
                zoomBackground.startSlideAnimation();
            } else {
                stepIndex = 0 + 1;
            }
        }
        // At step 1 or above, the timeout is cleared and fadeOut gets a runnable that calls
        // onRetryConfirmed on the host while the fragment is still added.
        if (stepIndex > 0) {
            if (timeoutHandler != null) {
                timeoutHandler.removeCallbacksAndMessages(null);
                timeoutHandler = null;
            }
            fadeOut(new FragmentWeakRunnable(this) {
                @Override
                final void onFragmentReady() {
                    HostActivity activity = (HostActivity) getActivity();
                    if (activity != null) {
                        activity.onRetryConfirmed();
                    }
                }
            }, 1000);
        } else {
            new Handler().postDelayed(new FragmentWeakRunnable(this) {
                @Override
                final void onFragmentReady() {
                    actionButton.setText(R.string.zoom_action_im_ready);
                    backButton.setEnabled(true);
                    actionButton.setEnabled(true);
                    // Uses the low-light customization's button text color when that mode is
                    // active, otherwise the current customization's.
                    actionButton.setTextColor(StyleUtils.resolveColor(getActivity(), (ZoomSDK.isLowLightModeActive() ? ZoomSDK.lowLightCustomization : ZoomSDK.currentCustomization).guidanceCustomization.buttonTextNormalColor));
                }
            }, 900L);
        }
        stepIndex++;
    }

    @Override
    protected final void onStyleUpdated() {
        // Posted to the main looper so ColorTransitionRunnable creates and starts its animators on
        // the main thread.
        new Handler(Looper.getMainLooper()).post(new ColorTransitionRunnable(this, this));
        zoomBackground.postDelayed(
                new ColorTransitionAnimation(zoomBackground),
                0L
        );
    }
}
