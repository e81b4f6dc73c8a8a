/*
 * Runs the on-screen part of a face capture session: it builds and animates the oval, feedback
 * bar, logo and cancel button, starts the host activity's frame processor, and turns each frame
 * result into UI feedback. Frame results arrive through the inner listener class, which starts the
 * session on the first frame with a face and later ends it through completion, failure or timeout.
 * Every ending goes through submitResult, which sends at most one exit report in the background,
 * guarded by the submitting flag and resultLock. A second semaphore, transitionLock, is held while
 * the oval's exit animation runs so that awaitTransitionLock can wait for it. Delayed UI steps are
 * wrapped in FragmentWeakRunnable, and onPause drops the pending ones from its handlers.
 */
package com.jalvolia.zoom.sdk;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Acts as its own touch listener and global layout listener for the cancel button, and as a
 * Runnable posted to the UI thread to reapply theme images when a theme update is pending.
 */
public final class ZoomFragment extends Fragment implements  View.OnTouchListener, ViewTreeObserver.OnGlobalLayoutListener, Runnable {
    LinearLayout logoContainer;
    private View instructionsBackground;
    ZoomFeedbackView progressBar;
    Handler mainHandler;
    private Handler delayHandler;
    BaseOverlayView ovalView;
    ImageView backButton;
    /**
     * Set once a report has been submitted, so later exit paths send nothing more; onSuccess
     * clears it to force its own report.
     */
    private boolean submitting;
    /**
     * Holds one permit; submitResult takes it and the background SubmitResultTask gives it back
     * once the report is handed off.
     */
    private Semaphore resultLock;
    boolean paused = false;
    /**
     * Becomes true on the first frame whose status is not FACE_NOT_FOUND; until then submitResult
     * returns without reporting.
     */
    private boolean sessionStarted = false;
    private boolean securityFlagSet = false;
    private boolean layoutAdjusted = false;
    /**
     * Last FaceResult seen, used to detect when the result changes between frames; null before the
     * first frame.
     */
    FaceResult currentState = null;
    /**
     * Records whether the current stage has already been completed on the oval, so completeStage
     * runs at most once per FaceResult.
     */
    boolean holdSteadyReached = false;
    /**
     * Twice this value is the gap kept between the logo container and the oval when the logo is
     * placed.
     */
    final int margin = (int) DimensionUtils.dpToPx(12);
    boolean logoTextShown = false;
    private TextView reasonText;
    FrameLayout transitionView;
    /**
     * Starts with one permit; hideContent takes it while the oval exit animation runs, and the
     * animation's end callback releases it.
     */
    private Semaphore transitionLock;

    private Code callbackListener;

    /**
     * Resets the session flags and creates both semaphores, each with a single permit, before any
     * view or frame callback exists.
     */
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.sessionStarted = false;
        submitting = false;
        securityFlagSet = false;

        this.resultLock = new Semaphore(1);
        this.transitionLock = new Semaphore(1);

    }

    /**
     * Binds views, registers the frame listener and schedules the staged reveal. If the host
     * activity has no frame processor, the inflated layout is returned as it is, with no views
     * bound and no listener registered.
     */
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final HostActivity hostActivity = (HostActivity) getActivity();
        final View rootView = inflater.inflate(R.layout.zoom_fragment, container, false);

        FrameProcessor frameProcessor = null;
        HostActivity currentActivity = (HostActivity) getActivity();
        if (currentActivity != null) {
            frameProcessor = currentActivity.frameProcessor;
        }

        if (frameProcessor == null) {
            return rootView;
        }

        this.callbackListener = new Code();
        frameProcessor.addListener(callbackListener);

        this.logoContainer = rootView.findViewById(R.id.zoomLogoContainer);
        this.logoView = rootView.findViewById(R.id.zoomLogo);
        this.logoView.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.zoom_internal_logo));
        this.logoText = rootView.findViewById(R.id.zoomLogoText);

        final Context context = hostActivity;

        String appName = context.getPackageName();

        // Scale the logo to the screen width and aspect ratio.
        final float screenSizeRatio = ((ScreenUtils.getScreenAspectRatio() / (16f / 9f)));
        // Example: with an aspect ratio of exactly 16/9 the screen ratio is 1; if widthPixels is
        // 1080 and dpToPx(340) returns 1020, displayRatio is about 1.059, so a dpToPx(40) of 120
        // and a sizeRatio of 1 give a logo height of 127 px.
        final float displayRatio = (Resources.getSystem().getDisplayMetrics().widthPixels / DimensionUtils.dpToPx(340)) * screenSizeRatio;
        final int feedbackY2 = (int) ((DimensionUtils.dpToPx(40) * ZoomSDK.currentCustomization.frameCustomization.sizeRatio) * displayRatio);
        this.logoView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, feedbackY2));
        // Replaces the field's default of 30 before it is used as the bottom padding of the logo
        // container.
        this.bottomPadding = 12;

        this.logoText.setVisibility(View.VISIBLE);
        this.logoText.setTextSize(ZoomSDK.currentCustomization.frameCustomization.sizeRatio * 8f * displayRatio);

        // A package name that contains the fixed marker gets a fixed label. Any other host gets
        // the version label, with " 64-bit" added when the primary ABI is arm64-v8a.
        boolean isZoomSensitive = appName.contains("com.jalvolia.zoomlogin");
        if (isZoomSensitive) {
            this.logoText.setText("ZoOm Login v8.12.1");
        }
       else {
            this.logoText.setText("v8.12.1".concat(Build.CPU_ABI.equals("arm64-v8a") ? " 64-bit" : ""));
        }

        this.logoContainer.setPadding(0, 0, 0, this.bottomPadding);

        this.ovalView = rootView.findViewById(R.id.zoomOval);
        this.instructionsBackground = rootView.findViewById(R.id.instructionsBackground);

        this.backButton = rootView.findViewById(R.id.zoomBackButton);
        this.reasonText = (TextView) rootView.findViewById(R.id.authReasonText);
        this.progressBar = rootView.findViewById(R.id.zoomProgressBar);
        this.progressBar.setUpViews();
        // Positions the feedback bar from the customised top margin; a value of -1 centres it
        // instead.
        configureLayoutParams(this.progressBar, ZoomSDK.currentCustomization.feedbackCustomization.topMargin);

        reasonText.setTypeface(ZoomTypefaces.primaryTypeface);
        ZoomThemeUtils.applyForegroundTextColor(reasonText);
        transitionView = rootView.findViewById(R.id.transitionView);
        ZoomThemeUtils.applyBackgroundColor(transitionView);

        mainHandler = new Handler(Looper.getMainLooper());
        delayHandler = new Handler();

        paused = false;

        final ZoomSessionActivity zoomSessionActivity = (ZoomSessionActivity) getActivity();
        // Camera start is deferred by 20 ms and looks up the activity again when it runs, because
        // the fragment may have been detached by then. A false return from start is reported to
        // the host as a camera start failure.
        mainHandler.postDelayed(new FragmentWeakRunnable(this) {
            public final void onFragmentReady() {
                FrameProcessor frameProcessor = null;

                HostActivity hostActivity = (HostActivity) getActivity();
                if (hostActivity != null) {
                    frameProcessor = hostActivity.frameProcessor;
                }

                if (frameProcessor != null && !frameProcessor.start(context, zoomSessionActivity.sessionParams)) {
                    hostActivity = (HostActivity) getActivity();
                    if (hostActivity != null) {
                        hostActivity.onCameraStartFailed();
                    }
                }


            }
        }, 20L);

        this.backButton.setEnabled(true);
        if (ZoomSDK.currentCustomization.cancelButtonCustomization.location != ZoomCancelButtonCustomization.ButtonLocation.DISABLED) {
                this.backButton.setImageDrawable(ContextCompat.getDrawable(context, ZoomThemeUtils.getCustomImage()));
        }


        // TOP_LEFT keeps the layout's default placement. TOP_RIGHT swaps the ALIGN_PARENT_START
        // rule (20) for ALIGN_PARENT_END (21). CUSTOM and DISABLED hide the built-in button.
        switch (ZoomSDK.currentCustomization.cancelButtonCustomization.location) {
            case TOP_LEFT: {
                break;
            }
            case TOP_RIGHT: {
                final RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) this.backButton.getLayoutParams();
                relativeLayoutParams.removeRule(20);
                relativeLayoutParams.addRule(21);
                this.backButton.setLayoutParams(relativeLayoutParams);
                break;
            }
            case CUSTOM: {
                this.backButton.setVisibility(View.GONE);
                break;
            }
            case DISABLED: {
                this.backButton.setVisibility(View.GONE);
                break;
            }
        }
        // Both listeners are this fragment: onGlobalLayout sizes the button once, and onTouch
        // handles presses.
        this.backButton.getViewTreeObserver().addOnGlobalLayoutListener((ViewTreeObserver.OnGlobalLayoutListener) this);
        this.backButton.setOnTouchListener((View.OnTouchListener) this);

        // Delay before the reveal animations: 750 ms normally and 1000 ms on a retry, when the
        // oval is already shown fully opaque and the covering transition view starts transparent.
        int n17 = 750;
        if (ZoomSDK.currentCustomization.isRetry) {
            n17 = 1000;
        }
        if (ZoomSDK.currentCustomization.isRetry) {
            this.ovalView.setVisibility(View.VISIBLE);
            this.ovalView.setAlpha(1.0f);
            this.transitionView.setAlpha(0.0f);
        }
        else {
            this.ovalView.setAlpha(0.0F);
            ZoomThemeUtils.applyBackgroundColor(transitionView);

            this.transitionView.setAlpha(1.0F);
        }
        this.backButton.setAlpha(0.0F);

        // Reveal sequence: the oval fades in over 200 ms, the transition cover fades out over 300
        // ms, the feedback bar is revealed 50 ms later, and the cancel button and splash fade over
        // 750 ms. The logo is placed 500 ms after that.
        new Handler().postDelayed(new FragmentWeakRunnable(this) {
            public final void onFragmentReady() {

                ZoomFragment.this.ovalView.setVisibility(View.VISIBLE);
                progressBar.postDelayed(new FeedbackRevealRunnable(progressBar), 50L);
                ovalView.animate()
                        .alpha(1.0f)
                        .setDuration(200L)
                        .start();


                transitionView.animate()
                        .alpha(0.0f)
                        .setDuration(300L)
                        .start();

                if (ZoomSDK.currentCustomization.cancelButtonCustomization.location == ZoomCancelButtonCustomization.ButtonLocation.TOP_LEFT ||
                ZoomSDK.currentCustomization.cancelButtonCustomization.location == ZoomCancelButtonCustomization.ButtonLocation.TOP_RIGHT) {
                    backButton.setVisibility(View.VISIBLE);
                    backButton.animate().alpha(1.0F).setDuration(750L).setStartDelay(50L);
                }
                final HostActivity hostActivity = (HostActivity) getActivity();

                if (hostActivity == null) {
                    return;
                }
                hostActivity.splashView.animate().alpha(0).setDuration(750L).setStartDelay(0);

                mainHandler.postDelayed(new FragmentWeakRunnable(ZoomFragment.this) {
                    public final void onFragmentReady() {
                        if (paused) {
                            return;
                        }
                        final ZoomFragment zoomFragment = ZoomFragment.this;
                        zoomFragment.logoContainer.setAlpha(0.0f);
                        zoomFragment.logoContainer.setVisibility(View.VISIBLE);
                        zoomFragment.logoText.setAlpha(0.0f);
                        zoomFragment.logoTextShown = false;
                        zoomFragment.ovalView.setActive(false);
                        // Places the logo. n18 is the point just above the oval and n19 is a spot
                        // inside its bottom edge. Example: top 200, bottom 1400, margin 36, height
                        // 100 give n18 128 and n19 1228, so the logo goes to y 1228. At an aspect
                        // ratio below 1.4 it goes to 128 + 100/1.5 ≈ 194.7 instead. If the oval is
                        // so short that n19 falls below n18, it goes above the oval at n18 −
                        // height.
                        final int n18 = zoomFragment.ovalView.getTopBound() - (zoomFragment.margin << 1);
                        final int n19 = zoomFragment.ovalView.getBottomBound() - zoomFragment.logoContainer.getHeight() - (zoomFragment.margin << 1);
                        final ZoomFragment zoomFragment2 = ZoomFragment.this;
                        if (n19 < n18) {
                            zoomFragment2.logoContainer.animate().alpha(1.0f).y(n18 - zoomFragment2.logoContainer.getHeight()).setDuration(500L);
                        } else if (ScreenUtils.getScreenAspectRatio() < 1.4) {
                            zoomFragment2.logoContainer.animate().alpha(1.0f).y((float) n18 + (float) (zoomFragment2.logoContainer.getHeight() / 1.5)).setDuration(500L);
                        } else {
                            zoomFragment2.logoContainer.animate().alpha(1.0f).y(n19).setDuration(500L);
                        }
                    }
                }, 500L);

                mainHandler.postDelayed(new FragmentWeakRunnable(ZoomFragment.this) {
                    public final void onFragmentReady() {
                    }
                }, 1400L);
            }
        }, (long) n17);
        // When a theme change is waiting, run() is queued on the UI thread to reload the cancel
        // image and refresh the oval theme.
        if (ZoomSDK.themeUpdatePending) {
            HostActivity uiActivity = (HostActivity) getActivity();
            if (uiActivity != null) {
                uiActivity.runOnUiThread(this);
            }
        }
        return rootView;
    }

    /**
     * Exit transitions fade the fragment from alpha 1 to 0 over 400 ms; entering uses the default
     * animator.
     */
    public final Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        if (!enter) {
            return ObjectAnimator.ofFloat(null, "alpha", 1f, 0f).setDuration(400);
        }
        return super.onCreateAnimator(transit, enter, nextAnim);
    }

    public final void onDetach() {
        super.onDetach();
    }

    /**
     * Takes the transitionLock permit while the oval animates out, and the animation's completion
     * runnable returns it. The cancel button, instruction background and reason text are hidden
     * right away, without waiting for the animation.
     */
    final void hideContent(final boolean n) {
        this.ovalView.prepareExit();
        ovalView.animateOut(new FragmentWeakRunnable(this) {
            public final void onFragmentReady() {
                ZoomFragment.this.transitionLock.release();
            }
        }, n);
        try {
            this.transitionLock.acquire();
        }
        catch (InterruptedException exception) {
            exception.printStackTrace();
        }
        this.backButton.setVisibility(View.INVISIBLE);
        this.instructionsBackground.setVisibility(View.INVISIBLE);
        this.reasonText.setVisibility(View.INVISIBLE);
    }

    /**
     * Marks the fragment paused, so pending logo and feedback steps return early, and removes
     * every queued callback from the three handlers. It also detaches the frame listener, so no
     * further frame results reach this fragment.
     */
    public final void onPause() {
        super.onPause();
        paused = true;

        if (this.mainHandler != null) {
            this.mainHandler.removeCallbacksAndMessages(null);
        }
        if (this.delayHandler != null) {
            this.delayHandler.removeCallbacksAndMessages(null);
        }
        if (this.pulseHandler != null) {
            this.pulseHandler.removeCallbacksAndMessages(null);
        }

        FrameProcessor frameProcessor = null;
        HostActivity hostActivity = (HostActivity) getActivity();
        if (hostActivity != null) {
            frameProcessor = hostActivity.frameProcessor;
        }
        if (frameProcessor != null) {
            frameProcessor.removeListener(callbackListener);
            this.callbackListener = null;
        }


    }

    /**
     * Same detachment as in onPause, used by the completion and finish paths. It does nothing when
     * the activity or its frame processor is gone.
     */
    private void unregisterCallbacks() {
        FrameProcessor frameProcessor = null;
        HostActivity hostActivity = (HostActivity) getActivity();
        if (hostActivity != null) {
            frameProcessor = hostActivity.frameProcessor;
        }
        if (frameProcessor == null) {
            return;
        }

        frameProcessor.removeListener(this.callbackListener);
        this.callbackListener = null;
    }

    /**
     * Synchronized so frame feedback updates the oval and bar one call at a time. A ZOOM_FAR
     * result shrinks an expanded oval, and a HOLD_STEADY status completes the current stage before
     * the bar shows the status.
     */
    private synchronized void onFeedback(final FaceResult c, final FaceStatus f) {
        if (c == FaceResult.ZOOM_FAR) {
            if (ovalView.isExpanded()) {
                ovalView.collapse();
            }
        }
        if (f == FaceStatus.HOLD_STEADY) {
            ovalView.completeStage();
            holdSteadyReached = true;
        }
        this.progressBar.setFeedback(f);
    }


    /**
     * Waits up to 2 s for the oval exit animation to release transitionLock, then hands the permit
     * straight back so later waits do not block.
     */
    final void awaitTransitionLock() {
        if (this.transitionLock != null) {
            try {
                if (this.transitionLock.tryAcquire(2000L, TimeUnit.MILLISECONDS)) {
                    this.transitionLock.release();
                }
            } catch (InterruptedException exception) {
                exception.printStackTrace();
            }
        }
    }

    final void onContextSwitch() {
            submitResult(
                    SessionResultCache.ExitReason.SESSION_CONTEXT_SWITCH,
                    null,
                    ""
            );
    }

    final void cancelSession() {
        submitResult(
                SessionResultCache.ExitReason.USER_CANCELLED, null, "");
    }

    /**
     * Clearing submitting first lets this success report go out even if another exit reason was
     * already submitted; acquiring resultLock then waits for any earlier task to finish.
     */
    final void onSuccess(com.jalvolia.zoom.sdk.libs.LibResult result, String message) {
        submitting = false;
        submitResult(SessionResultCache.ExitReason.USER_WAS_SUCCESSFUL, result, message);
    }

    /**
     * The first accepted call wins. Example: after onComplete submits USER_WAS_SUCCESSFUL, a later
     * finishSession's USER_FAILED is dropped because submitting is already true. Calls made before
     * a face is found are dropped too. When the cache is disabled, the call only sets the flag.
     */
    private synchronized void submitResult(final SessionResultCache.ExitReason result,
                                           final com.jalvolia.zoom.sdk.libs.LibResult sessionResult,
                                           String message) {
        if (submitting || !sessionStarted) {
            return;
        }
        final HostActivity hostActivity = (HostActivity) getActivity();
        if (hostActivity == null) {
            return;
        }
        submitting = true;

        if (SessionResultCache.isEnabled()) {
            try {
                resultLock.acquire();
                // The permit taken here is released by the task's doWork on a pool thread, not by
                // this method.
                new SubmitResultTask(hostActivity, result, resultLock, sessionResult, message).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (InterruptedException e) {
                ErrorReporter.reportThrowable(e);
            }
        }

    }

    /**
     * Blocks for up to 5 s until any pending report task has released resultLock, then returns the
     * permit.
     */
    final void awaitResultSubmitted() {
        if (resultLock != null) {
            try {
                if (resultLock.tryAcquire(5, TimeUnit.SECONDS)) {
                    resultLock.release();
                }
            } catch (InterruptedException exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Ends the session without success. Callbacks are detached before anything else so no more
     * frames arrive. Window flags are restored, the exit is tracked if a face had been found, the
     * timeout or failure reason is submitted, and then the matching delivery goes to the host.
     */
    final void finishSession(final boolean timedOut) {
        unregisterCallbacks();

        if (!isAdded()) {
            return;
        }
        final HostActivity hostActivity = (HostActivity) getActivity();
        if (hostActivity == null) {
            return;
        }

        WindowFlags.restore(hostActivity);

        if (sessionStarted) {
            // Track user backed out
            Analytics.track(hostActivity, UiEvent.SESSION_EXITED);
        }
        if (timedOut) {
            submitResult(SessionResultCache.ExitReason.USER_TIMED_OUT,
                    null, "");
        }
        else {
            submitResult(SessionResultCache.ExitReason.USER_FAILED, null, "");
        }
        // Failure delivery carries a freshly created, empty metrics object.
        final ZoomFaceBiometricMetrics metrics = new ZoomFaceBiometricMetrics();
        if (timedOut) {
            hostActivity.deliverTimeout();
        }
        else {
            hostActivity.deliverResult(false, metrics);
        }
    }

    /**
     * Static accessors for the layoutAdjusted flag; markLayoutReady sets it and always returns
     * true.
     */
    private static boolean isLayoutReady(ZoomFragment that) { return that.layoutAdjusted; }
    private static boolean markLayoutReady(ZoomFragment that) { that.layoutAdjusted = true; return true; }

    private Handler pulseHandler;

    private ImageView logoView;
    TextView logoText;
    /**
     * Default bottom padding; onCreateView overwrites it with 12 before applying it to the logo
     * container.
     */
    private int bottomPadding = 30;

    /**
     * Applies a top margin in dp to a view inside a RelativeLayout. If n is -1, the view is
     * centred in its parent (rule 13 with TRUE, i.e. -1) and the top margin is 0. Views whose
     * parameters are not margin parameters are left alone.
     */
    private void configureLayoutParams(final View view, final int n) {
        if (!(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        int n2;
        if (n == -1) {
            layoutParams.addRule(13, -1);
            n2 = 0;
        } else {
            n2 = (int) DimensionUtils.dpToPx(n);
        }
        layoutParams.setMargins(0, n2, 0, 0);
        view.requestLayout();
    }

    /*
      On the first layout pass, the cancel button is scaled to the screen size.
     */
    public final void onGlobalLayout() {
        // The layoutAdjusted guard makes this body run only on the first layout pass, even though
        // the listener stays registered.
        if (!isLayoutReady(this)) {
            markLayoutReady(this);
            final float screenSizeRatio = ScreenUtils.getScreenAspectRatio() / (16f / 9f);
            final float totalScale = (Resources.getSystem().getDisplayMetrics().widthPixels / DimensionUtils.dpToPx(340)) * screenSizeRatio;
            // Uses the same width and aspect scaling as the logo. With the earlier numbers (scale
            // about 1.059, sizeRatio 1), a dpToPx(10) of 30 gives margins and padding of 31 px and
            // a square icon of 127 px.
            int iconSize = (int) ((DimensionUtils.dpToPx(40) * ZoomSDK.currentCustomization.frameCustomization.sizeRatio) * totalScale);
            int cancelButtonRatio = (int) ((DimensionUtils.dpToPx(10) * totalScale * ZoomSDK.currentCustomization.frameCustomization.sizeRatio));
            int padding = (int) (DimensionUtils.dpToPx(10) * totalScale * ZoomSDK.currentCustomization.frameCustomization.sizeRatio);
            final RelativeLayout.LayoutParams cancelButtonLayoutParams = (RelativeLayout.LayoutParams)backButton.getLayoutParams();
            cancelButtonLayoutParams.setMargins(0, cancelButtonRatio, 0, cancelButtonRatio);
            cancelButtonLayoutParams.setMarginStart(cancelButtonRatio);
            cancelButtonLayoutParams.setMarginEnd(cancelButtonRatio);
            backButton.setLayoutParams(cancelButtonLayoutParams);
            backButton.setPadding(padding, padding, padding, padding);
            backButton.getLayoutParams().height = iconSize;
            backButton.getLayoutParams().width = iconSize;
            backButton.requestLayout();
        }
    }

    /**
     * ACTION_DOWN (0) dims the button to 0.4 alpha. A move or up inside the padded bounds keeps
     * handling, and one outside the vertical bounds restores full alpha. ACTION_CANCEL (3), or an
     * x outside the bounds, also restores it. Only ACTION_UP (1) inside the bounds cancels the
     * session.
     */
    public final boolean onTouch(final View view, final MotionEvent motionEvent) {
        if (motionEvent.getAction() == 0) {
            this.backButton.setAlpha(0.4f);
        }
        else if (motionEvent.getAction() != 3 && motionEvent.getX() >= 0.0f && motionEvent.getX() <= this.backButton.getWidth() + this.backButton.getLeft() + 10) {
            if (motionEvent.getY() < 0.0f || motionEvent.getY() > this.backButton.getHeight() + this.backButton.getTop() + 10) {
                this.backButton.setAlpha(1.0f);
                return true;
            }
            if (motionEvent.getAction() == 1) {
                this.backButton.setAlpha(1.0f);
                // Disabling the button before cancelling keeps a second tap from starting another
                // cancel.
                this.backButton.setEnabled(false);
                final HostActivity hostActivity = (HostActivity) this.getActivity();
                if (hostActivity == null) {
                    return false;
                }
                if (this.sessionStarted) {
                    // Track user backed out
                    Analytics.track(hostActivity, UiEvent.SESSION_EXITED);
                }
                hostActivity.cancelSession(false);
            }
        }
        else {
            this.backButton.setAlpha(1.0f);
        }
        return true;
    }

    /**
     * Posted from onCreateView when a theme update is pending; it reapplies the custom cancel
     * image and the oval theme.
     */
    public final void run() {
        backButton.setImageResource(ZoomThemeUtils.getCustomImage());
        ovalView.refreshTheme();
    }

    /**
     * Frame processor listener that routes per-frame results and the session's terminal events
     * into the fragment. Each entry point first checks that the fragment is still added and has an
     * activity.
     */
    final class Code implements FrameProcessor.Code {
        @Override
        public final void onFrameResult(final FaceResult c, final FaceStatus f) {
            final HostActivity hostActivity = (HostActivity) ZoomFragment.this.getActivity();
            if (!ZoomFragment.this.isAdded() || hostActivity == null) {
                return;
            }

            // The logo text fades in once per session, on the first HOLD_STEADY status while the
            // oval is expanded.
            if (ZoomFragment.this.ovalView.isExpanded() &&
                f == FaceStatus.HOLD_STEADY &&
                !ZoomFragment.this.logoTextShown) {
                logoText.animate().alpha(1.0F).setDuration(500L).setStartDelay(0L);
                ZoomFragment.this.logoTextShown = true;
            }

            if (!sessionStarted) {
                // Start the session once a face is found.
                if (f != FaceStatus.FACE_NOT_FOUND) {
                    sessionStarted = true;
                    // Window flags are applied only once per session; onComplete clears them and
                    // resets securityFlagSet.
                    if (!securityFlagSet) {
                        securityFlagSet = true;
                        WindowFlags.apply(hostActivity);
                    }
                    hostActivity.onSessionStarted();
                }
            }


            if (ZoomFragment.this.isAdded()) {
                if (!ZoomFragment.this.paused) {
                    // On a change of FaceResult after the first one, the previous stage is
                    // completed if HOLD_STEADY never did it. holdSteadyReached is then reset for
                    // the new result.
                    if (currentState != c) {
                        if (currentState != null) {
                            if (!holdSteadyReached && ZoomFragment.this.sessionStarted) {
                                ovalView.completeStage();
                                holdSteadyReached = true;
                            }
                        }
                        currentState = c;
                        holdSteadyReached = false;
                    }
                    // A ZOOM_CLOSE result expands a collapsed oval. If pulsating text is enabled,
                    // the feedback bar starts pulsing 3 s later unless onPause has cleared
                    // pulseHandler.
                    if (c == FaceResult.ZOOM_CLOSE) {
                        if (!ovalView.isExpanded()) {
                            ovalView.expand();
                            if (ZoomSDK.currentCustomization.feedbackCustomization.enablePulsatingText) {
                                pulseHandler = new Handler();
                                pulseHandler.postDelayed(
                                        new FragmentWeakRunnable(ZoomFragment.this) {
                                            @Override
                                            public void onFragmentReady() {
                                                progressBar.startPulse();
                                            }
                                        },
                                        3000
                                );
                            }
                        }
                    }

                    ZoomFragment.this.onFeedback(c, f);
                }
            }
        }

        public final void onTimeout() {
            ZoomFragment.this.finishSession(true);
        }

        /**
         * Success path, run in this order: notify the activity, detach frames, clear window flags,
         * track, submit the success report, complete any open stage, hide the oval and controls,
         * fade the cover in, then deliver the result.
         */
        public final void onComplete() {
            ZoomSessionActivity zoomSessionActivity = (ZoomSessionActivity) getActivity();
            if (zoomSessionActivity != null){
                zoomSessionActivity.onSessionCompleted();
            }

              final HostActivity hostActivity = (HostActivity) ZoomFragment.this.getActivity();
              if (!ZoomFragment.this.isAdded() || hostActivity == null) {
                  return;
              }

            ZoomFragment.this.unregisterCallbacks();

            if (securityFlagSet) {
                WindowFlags.clear(hostActivity);
                securityFlagSet = false;
            }

            // Track successful operation
            Analytics.track(hostActivity, UiEvent.SESSION_SUCCEEDED);

            submitResult(
                    SessionResultCache.ExitReason.USER_WAS_SUCCESSFUL, null, "");

            if (!holdSteadyReached && sessionStarted){
                ovalView.completeStage();
                holdSteadyReached = true;
            }

            // Passing true asks the oval to animate out; the controls are hidden immediately after
            // the call.
            hideContent(true);

            ZoomThemeUtils.applyMainBackground(transitionView);

            transitionView.animate()
                    .alpha(1.0f)
                    .setDuration(500L)
                    .setStartDelay(0L)
                    .start();

            // Fade out the logo, feedback bar and cancel button
            final AnimatorSet animatorSet = new AnimatorSet().setDuration(400);
            // Over 400 ms, the logo, feedback bar and cancel button fade to transparent while the
            // bar moves up by half its height.
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(logoContainer, View.ALPHA, 0),
                    ObjectAnimator.ofFloat(progressBar, View.ALPHA, 0),
                    ObjectAnimator.ofFloat(backButton, View.ALPHA, 0),
                    ObjectAnimator.ofFloat(progressBar, View.TRANSLATION_Y, -progressBar.getHeight() / 2) );
            animatorSet.start();

            // The result is posted to the main looper rather than delivered inline. Each
            // FragmentWeakRunnable step checks again that the fragment is still usable.
            new FragmentWeakRunnable(ZoomFragment.this) {
                public final void onFragmentReady() {
                    final ZoomFaceBiometricMetrics metrics = new ZoomFaceBiometricMetrics();

                    mainHandler.post(new FragmentWeakRunnable(ZoomFragment.this) {
                        public final void onFragmentReady() {
                            hostActivity.deliverResult(true, metrics);
                        }
                    });
                }
            }.run();
        }

        /**
         * Failure is tracked here, then handled by the same path as a non-timeout finish, which
         * submits USER_FAILED and delivers an unsuccessful result.
         */
        public final void onFailure() {
            final HostActivity hostActivity = (HostActivity) ZoomFragment.this.getActivity();
            if (!ZoomFragment.this.isAdded() || hostActivity == null) {
                return;
            }

            // Track error event
            Analytics.track(hostActivity, UiEvent.SESSION_FAILED);

            ZoomFragment.this.finishSession(false);
        }
    }

    /**
     * Background task that writes one exit report and then releases the semaphore that
     * submitResult acquired, which unblocks awaitResultSubmitted and later submissions.
     */
    static final class SubmitResultTask extends AsyncTaskBase {
        private SessionResultCache.ExitReason result;
        private com.jalvolia.zoom.sdk.libs.LibResult sessionResult;
        private Semaphore lock;

        private String message;

        SubmitResultTask(Context appContext,
                         SessionResultCache.ExitReason result,
                         Semaphore lock,
                         com.jalvolia.zoom.sdk.libs.LibResult sessionResult,
                         String message) {
            super(appContext);
            this.result = result;
            this.sessionResult = sessionResult;
            this.lock = lock;
            this.message = message;
        }
        @Override
        final void doWork() {
            // Report writing drops to the lowest thread priority unless the user cancelled.
            if (result != SessionResultCache.ExitReason.USER_CANCELLED) {
                Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST);
            }
            SessionResultCache.submitReport(appContext, true,
                    result, "", sessionResult, message);
            // Runs after submitReport returns; without this release, later submitResult calls
            // would block on acquire and awaitResultSubmitted would wait its full 5 s.
            lock.release();
        }
    }
}
