/*
 * Shows the upload-and-result screen of a scan: while an upload runs it shows an activity
 * indicator, a themed progress bar and a message, then swaps them for a success or failure
 * animation and hands control back through a completion Runnable. The host creates it with
 * newInstance, whose identity-check flag picks the upload text, the failure text and the failure
 * flow. During upload, updateProgress and updateMessage feed the bar and text, and each accepted
 * progress update restarts a 60-second timeout that otherwise calls HostActivity.onTimeout.
 * showResult or showResultWithMessage cancels that timeout, fills the bar and, through
 * playResultAnimation, crossfades to the result layout. Sizes and colours come from the static
 * customization on ZoomSDK, with the low-light set swapped in when low-light mode is active.
 */
package com.jalvolia.zoom.sdk;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.vectordrawable.graphics.drawable.Animatable2Compat;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import com.jalvolia.zoom.sdk.libs.SpinKitView;
import com.jalvolia.zoom.sdk.libs.SpinnerDrawable;

/* Fragment which displays success and failures to the user */
public final class ResultFragment extends Fragment {

    // shared handler for the upload timeout
    private static Handler handler = new Handler();

    // UI variables
    protected ImageView resultBackgroundImage;
    protected ImageView resultForeground;
    /**
     * Views are looked up in onCreateView and stay null until then, which is why updateMessage and
     * updateProgress return early while their view is still null.
     */
    protected ProgressBar uploadProgressBar;
    protected RelativeLayout progressBarLayout;
    protected RelativeLayout resultLayout;
    protected RelativeLayout resultContainer;
    protected TextView resultTextView;
    private TextView progressTextView;
    protected ImageView customIndicatorImage;
    private SpinKitView spinKitIndicator;
    /**
     * Single slot for the running progress-bar animator: the initial fill to 3000, or the final
     * fill in showResultWithMessage. updateProgress ends and clears it before setting a value
     * directly, so the animator cannot keep overwriting that value.
     */
    protected ObjectAnimator progressAnimator;
    /**
     * Looping indicator, set in onCreateView only when a custom indicator animation is configured.
     * playResultAnimation stops it and sets it to null, and the restart runnable checks for that
     * null.
     */
    AnimatedVectorDrawableCompat indicatorAnimation;
    /**
     * Restarts indicatorAnimation each time it ends. It is kept in a field so it can be
     * unregistered before the loop is stopped.
     */
    Animatable2Compat.AnimationCallback animationCallback;
    private View  rootView;
    protected View resultBackground;
    private FrameLayout resultFrame;
    /**
     * Mutated copy of the progress drawable whose track, fill and glow layers are rounded and
     * recoloured in onCreateView.
     */
    private LayerDrawable progressDrawable;

    // timeout runnable in case of failure
    private final FragmentWeakRunnable timeoutRunnable = new FragmentWeakRunnable(this) {
        @Override
        public final void onFragmentReady() {
            // Runs when no accepted progress update arrives for 60000 ms. The cast assumes the
            // host activity is a HostActivity, and with a null activity nothing happens.
            HostActivity activity = (HostActivity) getActivity();
            if (activity != null) {
                activity.onTimeout();
            }
        }
    };

    // fragment initializer
    static ResultFragment newInstance(boolean isIdentityCheckMode) {
        // The identity-check flag travels in the arguments Bundle because onCreateView and
        // showResultWithMessage read it through getArguments. A fragment built with the bare
        // constructor would have no arguments there.
        ResultFragment fragment = new ResultFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isIdentityCheck", isIdentityCheckMode);
        fragment.setArguments(bundle);
        return fragment;
    }

    /* lifecycle methods */

    // onCreate
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arms the timeout as soon as the fragment is created, so an upload that never reports
        // progress still ends in onTimeout after 60000 ms. The handler is static and shared, but
        // removeCallbacks elsewhere only removes this instance's runnable.
        handler.postDelayed(timeoutRunnable, 60000L);
    }

    // onCreateView
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching, because the fragment framework adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.zoom_results_fragment, container, false);

        // Setup UI Variables
        spinKitIndicator = rootView.findViewById(R.id.spinKitActivityIndicator);
        customIndicatorImage = rootView.findViewById(R.id.customActivityIndicator);
        uploadProgressBar = rootView.findViewById(R.id.uploadProgressBar);
        progressTextView = rootView.findViewById(R.id.progressTextView);
        resultTextView = rootView.findViewById(R.id.resultTextView);
        resultBackground = rootView.findViewById(R.id.zoomResultBackground);
        progressBarLayout = rootView.findViewById(R.id.progressBarLayout);
        resultLayout = rootView.findViewById(R.id.zoomResultLayout);
        resultContainer = rootView.findViewById(R.id.zoomResultContainer);
        resultBackgroundImage = rootView.findViewById(R.id.resultAnimationBackground);
        resultForeground = rootView.findViewById(R.id.resultAnimationForeground);
        resultFrame = rootView.findViewById(R.id.resultFrame);


        ZoomThemeUtils.applyMainBackground(resultBackground);
        // Outside identity-check mode the background alpha comes from the customization: 255 when
        // fullOpacityBackground is set, otherwise the alpha of the result background colour, or of
        // white under the default background. In identity-check mode the alpha set by
        // applyMainBackground is left as is.
        if (!getArguments().getBoolean("isIdentityCheck")) {
            resultBackground.getBackground().setAlpha(ZoomSDK.currentCustomization.fullOpacityBackground ? 255 : ZoomThemeUtils.getColorAlpha(getActivity(), ZoomSDK.useDefaultBackground ? Color.WHITE : ZoomSDK.currentCustomization.resultScreenCustomization.backgroundColors));
        }

        // Setup UI Styling
        float guidanceTexSize = ScreenUtils.getScreenAspectRatio() / 1.7777778f;
        // guidanceScale grows with the screen width relative to 340 dp and with the aspect ratio
        // relative to 16:9 (1.7777778). For example, a screen exactly 340 dp wide at 16:9 gives
        // 1.0, and the same width at an aspect ratio of 2.0 gives 1.125. Every size below is
        // multiplied by this value and by the frame sizeRatio.
        float guidanceScale = Resources.getSystem().getDisplayMetrics().widthPixels / DimensionUtils.dpToPx(340) * guidanceTexSize;
        float sizeRatio = ZoomSDK.currentCustomization.frameCustomization.sizeRatio;
        // The configured relative scale is clamped to the range 0.5 to 2, so 3.0 becomes 2.0 and
        // 0.2 becomes 0.5.
        float relativeAnimationScaleDP = Math.min(Math.max(ZoomSDK.currentCustomization.resultScreenCustomization.animationRelativeScale, 0.5f), 2f);
        // Example: with dpToPx(80) at 240 px, a clamped scale of 1.5, guidanceScale 1.0 and
        // sizeRatio 1.0, the result frame and both indicators become 360 px square.
        int animationSize = Math.round(DimensionUtils.dpToPx(80) * relativeAnimationScaleDP * guidanceScale * sizeRatio);
        resultFrame.getLayoutParams().height = animationSize;
        resultFrame.getLayoutParams().width = animationSize;
        // Tints both result images with SRC_IN, so only the drawable's shape is kept and it is
        // drawn in the configured colour. The colours come from the low-light customization
        // whenever low-light mode is active, and playResultAnimation removes the background tint
        // when custom art is used.
        resultBackgroundImage.setColorFilter(ZoomThemeUtils.resolveColor(getActivity(), (ZoomSDK.isLowLightModeActive() ? ZoomSDK.lowLightCustomization : ZoomSDK.currentCustomization).resultScreenCustomization.resultAnimationBackgroundColor), PorterDuff.Mode.SRC_IN);
        resultForeground.setColorFilter(ZoomThemeUtils.resolveColor(getActivity(), (ZoomSDK.isLowLightModeActive() ? ZoomSDK.lowLightCustomization : ZoomSDK.currentCustomization).resultScreenCustomization.resultAnimationForegroundColor), PorterDuff.Mode.SRC_IN);

        // Set color and size for Progress bar
        progressDrawable = (LayerDrawable) getResources().getDrawable(R.drawable.zoom_progress_bar);
        // mutate gives this drawable its own state, so the corner radii and colours set below do
        // not carry over to other uses of the zoom_progress_bar resource.
        progressDrawable.mutate();
        Drawable trackShape = progressDrawable.getDrawable(0);
        // The casts rely on the resource's structure: layer 0 is a GradientDrawable track, and
        // layer 1 is a ScaleDrawable wrapping a LayerDrawable with progressFill and progressGlow
        // layers. Any other structure throws ClassCastException here or at the radius calls.
        LayerDrawable progressBarLayerDrawable = (LayerDrawable) ((ScaleDrawable) progressDrawable.getDrawable(1)).getDrawable();
        Drawable progress = progressBarLayerDrawable.findDrawableByLayerId(R.id.progressFill);
        Drawable progressGlow = progressBarLayerDrawable.findDrawableByLayerId(R.id.progressGlow);
        ((GradientDrawable) trackShape).setCornerRadius((int) (DimensionUtils.dpToPx(3) * guidanceScale * sizeRatio));
        ((GradientDrawable) progress).setCornerRadius((int) (DimensionUtils.dpToPx(3) * guidanceScale * sizeRatio));
        ((GradientDrawable) progressGlow).setCornerRadius((int) (DimensionUtils.dpToPx(3) * guidanceScale * sizeRatio));
        // Corners use a radius of 3 dp and the bar a height of 6 dp, both scaled like the rest of
        // the layout. The drawable is set on the bar only after all its layers are styled.
        ZoomThemeUtils.applyProgressTrackColor(uploadProgressBar, trackShape);
        ZoomThemeUtils.applyProgressFillColors(uploadProgressBar, progress, progressGlow);
        uploadProgressBar.setProgressDrawable(progressDrawable);
        // The cast assumes the bar sits inside a LinearLayout, and the same holds for both text
        // views below.
        LinearLayout.LayoutParams progressBarLayoutParams = (LinearLayout.LayoutParams) uploadProgressBar.getLayoutParams();
        progressBarLayoutParams.height = (int) (DimensionUtils.dpToPx(6) * guidanceScale * sizeRatio);
        progressBarLayoutParams.topMargin = (int) (DimensionUtils.dpToPx(25) * guidanceScale * sizeRatio);
        uploadProgressBar.setLayoutParams(progressBarLayoutParams);

        //Set color and size for text
        ZoomThemeUtils.applySecondaryTextColor(progressTextView);
        ZoomThemeUtils.applySecondaryTextColor(resultTextView);

        progressTextView.setTypeface(ZoomSDK.currentCustomization.resultScreenCustomization.messageFont);
        resultTextView.setTypeface(ZoomSDK.currentCustomization.resultScreenCustomization.messageFont);

        // setLetterSpacing exists only from API 21, so older devices keep the default spacing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressTextView.setLetterSpacing(ZoomSDK.currentCustomization.resultScreenCustomization.messageTextSpacing);
            resultTextView.setLetterSpacing(ZoomSDK.currentCustomization.resultScreenCustomization.messageTextSpacing);
        }

        // The upload message depends on the mode: ID-scan text in identity-check mode, face-map
        // text otherwise. updateMessage can replace it later.
        if (getArguments().getBoolean("isIdentityCheck")) {
            progressTextView.setText(getResources().getString(R.string.zoom_result_idscan_upload_message));
        } else {
            progressTextView.setText(getResources().getString(R.string.zoom_result_facemap_upload_message));
        }
        // The text size in sp is the configured size times guidanceScale and sizeRatio; for
        // example, 16 sp at a combined factor of 1.25 becomes 20 sp.
        progressTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ZoomSDK.currentCustomization.resultScreenCustomization.messageTextSize * guidanceScale * sizeRatio);
        resultTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ZoomSDK.currentCustomization.resultScreenCustomization.messageTextSize * guidanceScale * sizeRatio);

        LinearLayout.LayoutParams progressTextViewLayoutParams = (LinearLayout.LayoutParams) progressTextView.getLayoutParams();
        progressTextViewLayoutParams.topMargin = (int) (DimensionUtils.dpToPx(15) * guidanceScale * sizeRatio);
        progressTextViewLayoutParams.leftMargin = (int) (DimensionUtils.dpToPx(20) * guidanceScale * sizeRatio);
        progressTextViewLayoutParams.rightMargin = (int) (DimensionUtils.dpToPx(20) * guidanceScale * sizeRatio);
        progressTextView.setLayoutParams(progressTextViewLayoutParams);

        LinearLayout.LayoutParams resultTextViewLayoutParams = (LinearLayout.LayoutParams) resultTextView.getLayoutParams();
        resultTextViewLayoutParams.topMargin = (int) (DimensionUtils.dpToPx(15) * guidanceScale * sizeRatio);
        resultTextViewLayoutParams.leftMargin = (int) (DimensionUtils.dpToPx(20) * guidanceScale * sizeRatio);
        resultTextViewLayoutParams.rightMargin = (int) (DimensionUtils.dpToPx(20) * guidanceScale * sizeRatio);
        resultTextView.setLayoutParams(resultTextViewLayoutParams);

        // Set size for Spinner
        ViewGroup.LayoutParams indicatorLayoutParams = customIndicatorImage.getLayoutParams();
        // Both indicators take the same animationSize as the result frame, so the indicator and
        // the result animation are the same size.
        indicatorLayoutParams.height = animationSize;
        indicatorLayoutParams.width = animationSize;
        customIndicatorImage.setLayoutParams(indicatorLayoutParams);

        ViewGroup.LayoutParams spinKitIndicatorLayoutParams = spinKitIndicator.getLayoutParams();
        spinKitIndicatorLayoutParams.height = animationSize;
        spinKitIndicatorLayoutParams.width = animationSize;
        spinKitIndicator.setLayoutParams(spinKitIndicatorLayoutParams);

        // Activity Indicator animations
        int customImage = (ZoomSDK.isLowLightModeActive() && ZoomSDK.lowLightCustomization.resultScreenCustomization.customActivityIndicatorImage != 0 ?
                ZoomSDK.lowLightCustomization :
                ZoomSDK.currentCustomization
                ).resultScreenCustomization.customActivityIndicatorImage;
        // The static image falls back to the normal customization when the low-light set has none
        // (0). The animation, however, comes from the low-light set whenever low-light mode is
        // active, even if it is 0 there.
        int animation = (ZoomSDK.isLowLightModeActive() ?
                ZoomSDK.lowLightCustomization :
                ZoomSDK.currentCustomization
                ).resultScreenCustomization.customActivityIndicatorAnimation;

        // Create a corresponding AnimatedVectorDrawableCompat
        if (animation != 0) {
            // Built only when an animation resource is configured, and mutate keeps its state
            // apart from other drawables made from the same resource. Below API 21 it is created
            // but not shown, and the branch below falls through to the static image or the
            // spinner.
            final AnimatedVectorDrawableCompat maybeIndicatorAnimation = AnimatedVectorDrawableCompat.create(getActivity(), animation);
            assert maybeIndicatorAnimation != null;
            indicatorAnimation = (AnimatedVectorDrawableCompat) maybeIndicatorAnimation.mutate();
        }

        // Three exclusive choices in priority order: the animated indicator from API 21, then a
        // static custom image spun by a RotateAnimation, then the default SpinnerDrawable in the
        // SpinKitView.
        if (indicatorAnimation != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Start the indicator animation on the main thread and restart it whenever it ends
            final Handler handler = new Handler(Looper.getMainLooper());
            // Attaching and starting the drawable are posted to the main looper. The callback
            // posts another start each time the animation ends, so the animation loops until
            // playResultAnimation unregisters the callback.
            handler.post(new FragmentWeakRunnable(this) {
                @Override
                public final void onFragmentReady() {
                    customIndicatorImage.setImageDrawable(indicatorAnimation);
                    // Create and register the AnimationCallback
                    animationCallback = new Animatable2Compat.AnimationCallback() {
                        @Override
                        public void onAnimationEnd(Drawable drawable) {
                            handler.post(new FragmentWeakRunnable(ResultFragment.this) {
                                @Override
                                public final void onFragmentReady() {
                                    // playResultAnimation sets indicatorAnimation to null once the
                                    // result shows, so a restart that was already queued returns
                                    // here without starting anything.
                                    if (indicatorAnimation == null) {
                                        return;
                                    }
                                    indicatorAnimation.start();
                                }
                            });
                        }
                    };
                    indicatorAnimation.registerAnimationCallback(animationCallback);
                    indicatorAnimation.start();
                }
            });
            // The view is made visible at once, while the drawable is attached later by the posted
            // runnable.
            customIndicatorImage.setVisibility(View.VISIBLE);
        } else if (customImage != 0) {
            customIndicatorImage.setImageResource(customImage);
            customIndicatorImage.clearAnimation();
            customIndicatorImage.setVisibility(View.VISIBLE);

            // Spins the image one full turn around its own centre (pivot 0.5, 0.5 relative to
            // itself) at constant speed and repeats forever. One turn takes
            // customActivityIndicatorRotationInterval milliseconds.
            Animation rotate = new RotateAnimation(
                    0f, 360f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            rotate.setInterpolator(new LinearInterpolator());
            rotate.setDuration(ZoomSDK.currentCustomization.resultScreenCustomization.customActivityIndicatorRotationInterval);
            rotate.setRepeatCount(Animation.INFINITE);
            customIndicatorImage.startAnimation(rotate);
        } else {
            // Default spinner, coloured with the theme's activity indicator colour.
            SpinnerDrawable spinkitDrawable = new SpinnerDrawable();
            ZoomThemeUtils.applyActivityIndicatorColor(spinkitDrawable, spinKitIndicator);
            spinKitIndicator.setIndeterminateDrawable(spinkitDrawable);
            spinKitIndicator.setVisibility(View.VISIBLE);
        }

        // Animate in progress bar
        if (ZoomSDK.currentCustomization.resultScreenCustomization.showUploadProgressBar) {
            // The initial fill animates from the current value to 3000 over 3000 ms, so the bar
            // moves before any real progress arrives. updateProgress ends this animator when it
            // sets a value itself.
            uploadProgressBar.setVisibility(View.VISIBLE);
            getActivity().runOnUiThread(new FragmentWeakRunnable(ResultFragment.this) {
                @Override
                public final void onFragmentReady() {
                    progressAnimator = ObjectAnimator.ofInt(uploadProgressBar, "progress", uploadProgressBar.getProgress(), 3000);
                    progressAnimator.setDuration(3000);
                    progressAnimator.start();
                }
            });
        } else {
            // INVISIBLE rather than GONE keeps the bar's layout space, so the text below it does
            // not shift.
            uploadProgressBar.setVisibility(View.INVISIBLE);
        }

        // Animate in the result layout
        getActivity().runOnUiThread(new FragmentWeakRunnable(this) {
            // Fades the result container to full opacity over 800 ms. The ViewPropertyAnimator
            // starts on its own without an explicit start call.
            @Override
            public final void onFragmentReady() {
                resultContainer.animate().alpha(1f)
                        .setDuration(800)
                        .setStartDelay(0)
                        .setInterpolator(new DecelerateInterpolator());
            }
        });

        return rootView;
    }

    // updateMessage
    final void updateMessage(String message) {
        // Returns without effect if the view has not been created yet.
        if (progressTextView == null) { return; }

        // Prevent the text from being updated if the progress bar is 90% or more filled.
        if (uploadProgressBar != null && (float) uploadProgressBar.getProgress() / uploadProgressBar.getMax() >= 0.90) {
            // Once the bar is at least 90% of its max, the last message is kept; for example, 9000
            // of a max of 10000 is 0.9, so the text no longer changes.
            return;
        }

        progressTextView.setText(message);
    }

    // updateProgress
    final void updateProgress(float progress) {
        // Returns without effect if the view has not been created yet, and the timeout is then not
        // restarted either.
        if (uploadProgressBar == null) { return; }

        // Don't update progress bar if the current progress percent is not lower than the incoming value
        float current = (float) uploadProgressBar.getProgress() / uploadProgressBar.getMax();
        // Accepts only fractions up to 1 that are above the bar's current fraction. A repeated
        // value, a smaller value or anything above 1 returns before the timeout is restarted.
        if (!(progress <= 1 && current < progress)) {
            return;
        }

        // Scale to the progress bar range, held back by a fixed offset
        float displayedProgress = progress * 10000 - 1000;

        // Only update value if new displayed value is larger than current
        if (displayedProgress > uploadProgressBar.getProgress()) {
            // displayedProgress is progress times 10000 minus 1000, so 0.5 maps to 4000 and 0.1
            // maps to 0. Values under 0.1 go negative and are never above the current progress. A
            // running animator is ended first, which jumps it to its own end value, so it cannot
            // overwrite the value set next.
            if (progressAnimator != null) {
                progressAnimator.end();
                progressAnimator = null;
            }

            // From API 24 the bar animates to the new value, while older versions jump to it.
            // Math.round turns, for example, 4000.4 into 4000.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uploadProgressBar.setProgress(Math.round(displayedProgress), true);
            } else {
                uploadProgressBar.setProgress(Math.round(displayedProgress));
            }
        }

        // Restart the timeout
        handler.removeCallbacks(timeoutRunnable);
        // Each accepted update pushes the timeout another 60000 ms out, even when the displayed
        // value did not change.
        handler.postDelayed(timeoutRunnable, 60000L);
    }

    // showResult
    final void showResult(boolean success, Runnable completion) {
        // A null message means the default texts are used.
        this.showResultWithMessage(success, null, completion);
    }

    // showResultWithMessage
    final void showResultWithMessage(boolean success, String displayMessage, final Runnable completion) {
        // The timeout is cancelled first so it cannot fire during the result flow. This happens
        // even when the fragment has no activity and the method returns.
        handler.removeCallbacks(timeoutRunnable);

        if (getActivity() == null) {
            return;
        }

        // A non-null static override replaces the localized success text.
        String successMessage = ZoomCustomization.overrideResultScreenSuccessMessage != null ?
                ZoomCustomization.overrideResultScreenSuccessMessage :
                getResources().getString(R.string.zoom_result_success_message);

        // Set result message text
        if (getArguments().getBoolean("isIdentityCheck") && !success) {
            // Only a failed identity check shows a failure text: displayMessage when one is given,
            // otherwise the ID-scan failure string. Every other case sets successMessage.
            if (displayMessage == null) {
                resultTextView.setText(getResources().getString(R.string.zoom_result_idscan_unsuccess_message));
            } else {
                resultTextView.setText(displayMessage);
            }
        } else {
            resultTextView.setText(successMessage);
        }

        // Bit of a mouthful.. This does 3 things
        // 1. Stops the current progress bar animation
        // 2. Animates in the last 10% of the progress bar
        // 3. Plays the result animation
        getActivity().runOnUiThread(new FragmentWeakRunnable(ResultFragment.this) {
            // Runs on the UI thread. Any running progress animator is ended, then a new one fills
            // the bar from its current value toward 100000 in 500 ms. ProgressBar clamps values
            // above its max, so the bar simply reaches full, and the listener starts the result
            // stage when the fill ends.
            @Override
            public final void onFragmentReady() {
                if (progressAnimator != null) {
                    progressAnimator.end();
                    progressAnimator = null;
                }
                progressAnimator = ObjectAnimator.ofInt(uploadProgressBar, "progress", uploadProgressBar.getProgress(), 100000);
                progressAnimator.setDuration(500);
                progressAnimator.addListener(new ResultAnimationListener());
                progressAnimator.start();
            }

            // Serves both as the fill's end listener and as the Runnable given to
            // playResultAnimation on success, where run() forwards to completion.
            final class ResultAnimationListener extends AnimatorListenerAdapter implements Runnable {

                /**
                 * There are three outcomes. Success plays the success animation, then runs
                 * completion. A failed identity check plays the failure animation, then runs
                 * completion while the container fades out and the background fades in. Any other
                 * failure skips the result animation and fades the container out before
                 * completion.
                 */
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Call playAnimation
                    if (success) {
                        // Play the success animation
                        playResultAnimation(true, this);
                    } else {
                        // Check if intent is IDCheck
                        if (getArguments().getBoolean("isIdentityCheck")) {

                            // Play the unsuccessful animation
                            playResultAnimation(false, new FragmentWeakRunnable(ResultFragment.this) {
                                // Completion runs before the 600 ms fades start, so the caller
                                // acts while the container is still fading out.
                                @Override
                                public final void onFragmentReady() {

                                    // Hide and continue
                                    completion.run();
                                    resultContainer.animate().alpha(0f)
                                            .setDuration(600)
                                            .setStartDelay(0)
                                            .setInterpolator(new DecelerateInterpolator());
                                    resultBackground.animate().alpha(1f)
                                            .setDuration(600)
                                            .setStartDelay(0)
                                            .setInterpolator(new DecelerateInterpolator());
                                }
                            });
                        } else {
                            // Hide the result container, then run the completion
                            final ResultFragment fragment = ResultFragment.this;
                            // hideCompleted runs only after the fade has ended and the container
                            // is set to GONE.
                            FragmentWeakRunnable hideCompleted = new FragmentWeakRunnable(fragment) {
                                @Override
                                public final void onFragmentReady() {
                                    completion.run();
                                }
                            };
                            // Without an activity nothing is hidden and completion is not run.
                            final Activity activity = fragment.getActivity();
                            if (activity == null) { return; }
                            activity.runOnUiThread(new FragmentWeakRunnable(fragment) {
                                @Override
                                public final void onFragmentReady() {
                                    // Fades from the container's current alpha to 0 over 800 ms.
                                    // This local animator shadows the progressAnimator field,
                                    // which keeps its earlier value.
                                    final ObjectAnimator progressAnimator = ObjectAnimator.ofFloat(fragment.resultContainer, "alpha", fragment.resultContainer.getAlpha(), 0f);
                                    progressAnimator.setDuration(800);
                                    progressAnimator.addListener(new AnimatorListenerAdapter() {
                                        public void onAnimationEnd(Animator animation) {
                                            // The hide is posted to a Handler on the thread that
                                            // receives the end callback, so GONE and completion
                                            // happen after the end notification returns.
                                            new Handler().post(new FragmentWeakRunnable(fragment) {
                                                @Override
                                                public final void onFragmentReady() {
                                                    if (fragment.resultContainer != null) {
                                                        fragment.resultContainer.setVisibility(View.GONE);
                                                    }
                                                    if (hideCompleted != null) {
                                                        hideCompleted.run();
                                                    }
                                                }
                                            });
                                        }
                                    });
                                    progressAnimator.start();
                                }
                            });
                        }
                    }
                }

                @Override
                public void run() {
                    completion.run();
                }
            }
        });
    }

    // playResultAnimation
    final void playResultAnimation(final boolean success, final Runnable finishedAnimatingCallback) {
        // Returns before doing anything when the fragment has no activity; the callback is then
        // not run.
        if (getActivity() == null) {
            return;
        }

        // The background image takes the low-light value only when that value is set, falling back
        // to the normal customization. The animations and static images below take the low-light
        // set whenever the mode is active.
        int successBGOverride = (ZoomSDK.isLowLightModeActive() && ZoomSDK.lowLightCustomization.resultScreenCustomization.resultAnimationSuccessBackgroundImage != 0 ? ZoomSDK.lowLightCustomization : ZoomSDK.currentCustomization).resultScreenCustomization.resultAnimationSuccessBackgroundImage;
        int uncessBGOverride = (ZoomSDK.isLowLightModeActive() && ZoomSDK.lowLightCustomization.resultScreenCustomization.resultAnimationUnsuccessBackgroundImage != 0 ? ZoomSDK.lowLightCustomization : ZoomSDK.currentCustomization).resultScreenCustomization.resultAnimationUnsuccessBackgroundImage;
        final int backgroundImage = success ? successBGOverride : uncessBGOverride;
        final boolean shouldUseResultBackgroundImage = backgroundImage != 0;

        int customAnimationSuccess = (ZoomSDK.isLowLightModeActive() ? ZoomSDK.lowLightCustomization : ZoomSDK.currentCustomization).resultScreenCustomization.customResultAnimationSuccess;
        int customAnimationUnsuccess = (ZoomSDK.isLowLightModeActive() ? ZoomSDK.lowLightCustomization : ZoomSDK.currentCustomization).resultScreenCustomization.customResultAnimationUnsuccess;
        final int animation = success ? customAnimationSuccess : customAnimationUnsuccess;
        // Custom animations apply only from API 21 and custom static images only below it, so a
        // device uses at most one of the two.
        final boolean shouldUseAnimation = animation != 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

        int staticSuccessImageOverride = (ZoomSDK.isLowLightModeActive() ? ZoomSDK.lowLightCustomization : ZoomSDK.currentCustomization).resultScreenCustomization.customStaticResultAnimationSuccess;
        int staticUnsuccessImageOverride = (ZoomSDK.isLowLightModeActive() ? ZoomSDK.lowLightCustomization : ZoomSDK.currentCustomization).resultScreenCustomization.customStaticResultAnimationUnsuccess;
        final int image = success ? staticSuccessImageOverride : staticUnsuccessImageOverride;
        final boolean shouldUseImage = image != 0 && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;

        // Any custom art removes the default background image and the SRC_IN tint set in
        // onCreateView, so the custom resources are drawn in their own colours.
        if (shouldUseResultBackgroundImage || shouldUseAnimation || shouldUseImage) {
            resultBackgroundImage.setImageDrawable(null);
            resultBackgroundImage.clearColorFilter();
            resultBackgroundImage.invalidate();
        }

        // [->] Animate out the progress bar
        getActivity().runOnUiThread(new FragmentWeakRunnable(this) {
            @Override
            public final void onFragmentReady() {
                // Shows the result layout at whatever alpha it currently has; the crossfade at the
                // end of this runnable raises it to 1.
                resultLayout.setVisibility(View.VISIBLE);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // background
                    if (shouldUseAnimation) {
                        // A custom animation replaces the foreground untinted and leaves the
                        // background as it was cleared above.
                        resultForeground.clearColorFilter();
                        resultForeground.invalidate();

                        final AnimatedVectorDrawableCompat maybeAnimation = AnimatedVectorDrawableCompat.create(getActivity(), animation);
                        assert maybeAnimation != null;
                        AnimatedVectorDrawableCompat animationDrawable = (AnimatedVectorDrawableCompat) maybeAnimation.mutate();
                        resultForeground.setImageDrawable(animationDrawable);

                        AnimatedVectorDrawableCompat drawable = (AnimatedVectorDrawableCompat) resultForeground.getDrawable();
                        drawable.start();
                    } else {
                        // Without a custom animation, the background is either the custom image
                        // faded in or the default animated background. The foreground is always
                        // the default success or failure animation.
                        if (shouldUseResultBackgroundImage) {
                            resultBackgroundImage.setImageResource(backgroundImage);
                            resultBackgroundImage.animate()
                                    .alpha(0f)
                                    .scaleX(1f)
                                    .scaleY(1.0f)
                                    .setDuration(0)
                                    .setStartDelay(0)
                                    .start();
                            // The zero-length call above drops alpha to 0, and this call fades the
                            // image back to 1 over 1000 ms with deceleration, starting on its own
                            // on the next frame.
                            resultBackgroundImage.animate()
                                    .alpha(1f)
                                    .scaleX(1)
                                    .scaleY(1.0f)
                                    .setDuration(1000)
                                    .setStartDelay(0)
                                    .setInterpolator(new DecelerateInterpolator());
                        } else {
                            final AnimatedVectorDrawableCompat maybeAnimation = AnimatedVectorDrawableCompat.create(getActivity(), R.drawable.zoom_animated_result_background);

                            assert maybeAnimation != null;
                            AnimatedVectorDrawableCompat animationDrawable = (AnimatedVectorDrawableCompat) maybeAnimation.mutate();
                            resultBackgroundImage.setImageDrawable(animationDrawable);

                            AnimatedVectorDrawableCompat drawable = (AnimatedVectorDrawableCompat) resultBackgroundImage.getDrawable();
                            drawable.start();
                        }


                        // foreground
                        final AnimatedVectorDrawableCompat maybeAnimation = AnimatedVectorDrawableCompat.create(getActivity(), success ? R.drawable.zoom_animated_success_foreground : R.drawable.zoom_animated_unsuccess_foreground);
                        assert maybeAnimation != null;
                        AnimatedVectorDrawableCompat animationDrawable = (AnimatedVectorDrawableCompat) maybeAnimation.mutate();
                        resultForeground.setImageDrawable(animationDrawable);

                        AnimatedVectorDrawableCompat drawable = (AnimatedVectorDrawableCompat) resultForeground.getDrawable();
                        drawable.start();
                    }
                } else {
                    // Below API 21, a custom static image replaces only the foreground. Otherwise
                    // both layers get static art: the custom or default background, plus the
                    // success or failure foreground.
                    if (shouldUseImage) {
                        resultForeground.clearColorFilter();
                        resultForeground.invalidate();
                        resultForeground.setImageDrawable(null);
                        resultForeground.setImageResource(image);
                    } else {
                        // background
                        if (shouldUseResultBackgroundImage) {
                            resultBackgroundImage.setImageResource(backgroundImage);
                        } else {
                            resultBackgroundImage.setImageResource(R.drawable.zoom_static_result_background_vector_drawable);
                        }


                        // foreground
                        resultForeground.setImageDrawable(null);

                        resultForeground.setImageResource(success ? R.drawable.zoom_static_success_foreground_vector_drawable : R.drawable.zoom_static_unsuccess_foreground_vector_drawable);
                    }

                    // Both layers then pop in: each is set to alpha 0 at half scale, then grows to
                    // full size and opacity over 1000 ms with an overshoot. This pop-in runs only
                    // below API 21.
                    resultBackgroundImage.animate()
                            .alpha(0f)
                            .scaleX(0.5f)
                            .scaleY(0.5f)
                            .setDuration(0)
                            .setStartDelay(0)
                            .start();
                    resultBackgroundImage.animate()
                            .alpha(1f)
                            .scaleX(1f)
                            .scaleY(1f)
                            .setDuration(1000)
                            .setStartDelay(0)
                            .setInterpolator(new OvershootInterpolator())
                            .start();

                    resultForeground.animate()
                            .alpha(0f)
                            .scaleX(0.5f)
                            .scaleY(0.5f)
                            .setDuration(0)
                            .setStartDelay(0)
                            .start();
                    resultForeground.animate()
                            .alpha(1f)
                            .scaleX(1f)
                            .scaleY(1f)
                            .setDuration(1000)
                            .setStartDelay(0)
                            .setInterpolator(new OvershootInterpolator())
                            .start();
                }

                // Crossfade over 800 ms: the progress layout fades out from its current alpha
                // while the result layout fades in.
                ObjectAnimator progressbarTransitionAnimation = ObjectAnimator.ofFloat(progressBarLayout, "alpha", progressBarLayout.getAlpha(), 0f);
                ObjectAnimator resultTransitionAnimation = ObjectAnimator.ofFloat(resultLayout, "alpha", resultLayout.getAlpha(), 1f);

                resultTransitionAnimation.setDuration(800);
                progressbarTransitionAnimation.setDuration(800);

                progressbarTransitionAnimation.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // When the progress layout has faded out, the indicator loop ends. The
                        // callback is unregistered before stop so it does not post another start,
                        // and both fields are cleared so a restart already queued returns early.
                        if (indicatorAnimation != null && animationCallback != null) {
                            indicatorAnimation.unregisterAnimationCallback(animationCallback);
                            indicatorAnimation.stop();
                            indicatorAnimation = null;
                            animationCallback = null;
                        }

                        // The result text fades in over 500 ms, and finishedAnimatingCallback runs
                        // 2000 ms after the progress fade-out has ended.
                        resultTextView.animate()
                                .alpha(1f)
                                .setDuration(500)
                                .setStartDelay(0)
                                .start();

                        //[->] Run the finished callback after a short pause
                        new Handler().postDelayed(new FragmentWeakRunnable(ResultFragment.this) {
                            @Override
                            public final void onFragmentReady() {
                                finishedAnimatingCallback.run();
                            }
                        }, 2000);
                    }
                });

                // Both animators start together. The finished callback hangs off the progress
                // fade-out, not off the result fade-in.
                resultTransitionAnimation.start();
                progressbarTransitionAnimation.start();
            }
        });
    }
}
