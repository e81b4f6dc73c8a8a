/*
 * Base for the guidance dialogs shown inside a ZoomSessionActivity. It inflates a shared layout
 * and styles its header, text lines, cancel button and action button from the current
 * customization, or from the low-light one when that mode is active. Button presses go to
 * subclasses through abstract hooks. When pre-session detection is enabled and permission is
 * granted, it also runs the activity's frame processor through a timed sequence: light-mode
 * detection can come first, then face-expression detection. A StateListener moves the processor to
 * the ready state once a neutral expression is reported. Buttons stay transparent and disabled
 * until the first layout pass sizes them and a posted runnable enables them.
 */
package com.jalvolia.zoom.sdk;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * Subclasses supply four hooks. onButtonsEnabled runs once both buttons are enabled after setup.
 * onCancelled runs after a release on the back button. onActionTriggered runs, through
 * onButtonPressed, after a release on the action button. onStyleUpdated runs at the end of every
 * updateButtons call. The host activity must be a ZoomSessionActivity, because getActivity() is
 * cast to that type throughout.
 */
abstract class ZoomBaseDialogFragment extends Fragment {

    /**
     * Holds the latest fade started by fadeOut, so onPause can cancel it. Each fadeOut call
     * replaces it, so only the most recent fade is cancelled.
     */
    private AnimatorSet fadeAnimator;

    /**
     * Stays null until the action button is released, then holds a one-second alpha fade that
     * onCreateAnimator returns when this fragment leaves.
     */
    protected Animator exitAnimator;

    protected TextView subtextView;

    protected TextView headerView;

    protected ViewGroup bottomLayout;

    protected ViewGroup foregroundLayout;

    protected OvalView zoomBackground;

    protected ImageView backButton;

    protected View centerContentView;

    protected ThemedButton actionButton;

    protected RelativeLayout guidanceTransitionView;

    protected ImageView dialogImage;

    /**
     * Normal-state button drawable. It is package-visible, and the low-light animations in
     * updateButtons recolor it in place on each frame before setting it back on the button.
     */
    Drawable buttonBackground;

    /**
     * Pressed-state drawable, colored in applyStyles and, with low-light colors, in updateButtons.
     */
    private Drawable highlightBackground;

    private TextView text1View;
    private TextView text2View;
    private TextView text3View;
    private TextView text4View;
    /**
     * Set on the first global layout pass, so the sizing and fade-in in applyStyles run only once
     * per instance, even though the layout listener is never removed.
     */
    private boolean layoutApplied = false;

    /**
     * Main-looper handler created by startDetection for its delayed steps; it is null until
     * startDetection runs.
     */
    private Handler handler;
    /**
     * Inflated root, kept for onPause and for the post that enables the buttons at the end of
     * applyStyles.
     */
    private View rootView;

    /**
     * Monitor built on a pool thread in startDetection. The 185 ms step starts it, and
     * StateListener.onReset stops it and clears it.
     */
    LightSensorMonitor sessionProcessor;
    /**
     * Listener registered on the frame processor by startDetection and removed again in
     * StateListener.onReset.
     */
    private FrameProcessor.PhoenixListener stateListener;

    ZoomBaseDialogFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();

        rootView.removeCallbacks(null);

        if (fadeAnimator != null) {
            fadeAnimator.cancel();
        }
    }

    @Override
    public Animator onCreateAnimator(int transit, final boolean enter, int nextAnim) {
        // The custom fade is used only for an exit transition, and only after a release on the
        // action button has set exitAnimator. It is built with a null target because the fragment
        // framework sets the target to this fragment's view. Every other case uses the default
        // animation.
        if (!enter && exitAnimator != null) {
            return exitAnimator;
        }

        return super.onCreateAnimator(transit, enter, nextAnim);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.zoom_dialog_fragment, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // All lookups must finish before applyStyles, which uses these fields without null checks.
        centerContentView = view.findViewById(R.id.centerContentView);
        zoomBackground = view.findViewById(R.id.zoomDialogBackground);
        bottomLayout = view.findViewById(R.id.bottomLayout);
        foregroundLayout = view.findViewById(R.id.zoomDialogForeground);
        backButton = view.findViewById(R.id.backButton);
        subtextView = view.findViewById(R.id.zoomDialogIconSubtext);
        dialogImage = view.findViewById(R.id.zoomDialogImage);
        headerView = view.findViewById(R.id.zoomDialogHeader);
        text1View = view.findViewById(R.id.zoomDialogText1);
        text2View = view.findViewById(R.id.zoomDialogText2);
        text3View = view.findViewById(R.id.zoomDialogText3);
        text4View = view.findViewById(R.id.zoomDialogText4);
        actionButton = view.findViewById(R.id.zoomDialogActionButton);
        guidanceTransitionView = view.findViewById(R.id.guidanceTransitionView);

        final ZoomSessionActivity activity = (ZoomSessionActivity) getActivity();
        // Detection starts only when four things hold: the feature is enabled, the activity is
        // live, it already has a frame processor, and its permission state is GRANTED. Otherwise
        // the dialog is still styled, but the processor is left alone.
        if (ZoomSDK.currentCustomization.preSessionDetectionEnabled && ((ZoomSessionActivity) getActivity()) != null
            && ((ZoomSessionActivity) getActivity()).frameProcessor != null
            && activity != null && activity.getPermissionState() == HostActivity.PermissionState.GRANTED) {
            startDetection(activity);
        }

        applyStyles();
    }

    /**
     * Runs a timed sequence on the main looper. At 20 ms it registers a StateListener and starts
     * the frame processor with the given context. With light-mode detection enabled and not
     * skipped, it also sets DETECTING_LIGHT_MODE, builds a LightSensorMonitor, starts monitoring
     * at 185 ms, and at 2000 ms switches to face expression if light mode is still set. Without
     * light-mode detection, face-expression detection is set at once.
     */
    protected final void startDetection(final Context context) {
        final ZoomSessionActivity activity1 = (ZoomSessionActivity) getActivity();

        if (activity1 != null) {
            // Marked before any delayed step runs, so the activity records that pre-session
            // processing began even if the processor later fails to start.
            activity1.phoenixProcessingState = ZoomSessionActivityImpl.PhoenixProcessingState.PRE_SESSION_STARTED;
        }

        handler = new Handler(Looper.getMainLooper());

        // Each delayed step reads the activity and its processor again, because the fragment may
        // have been detached during the delay. A missing processor makes the step return without
        // doing anything.
        handler.postDelayed(new FragmentWeakRunnable(this) {
            @Override public void onFragmentReady() {
                FrameProcessor processor = null;

                HostActivity activity = (ZoomSessionActivity) getActivity();
                if (activity != null) {
                    processor = activity.frameProcessor;
                }

                if (processor == null) {
                    return;
                }

                stateListener = new StateListener();
                processor.addListener(stateListener);
                // A false return from start is reported to the activity through
                // onProcessorStartFailed, if the activity is still attached.
                if (!processor.start(context)) {
                    if ((ZoomSessionActivity) getActivity() != null) {
                        ((ZoomSessionActivity) getActivity()).onProcessorStartFailed();
                    }
                }
            }
        }, 20);

        if (ZoomSDK.currentCustomization.lightModeDetectionEnabled && !ZoomSDK.skipLightModeDetection) {
            // Switch to light mode detection first, falling back to face expression detection later:
            if (((ZoomSessionActivity) getActivity()) != null
                && ((ZoomSessionActivity) getActivity()).frameProcessor != null) {
                ((ZoomSessionActivity) getActivity()).frameProcessor.detectionState = SessionState.DETECTING_LIGHT_MODE;

                if (((ZoomSessionActivity) getActivity()) != null) {
                    // The monitor is constructed on AsyncTask's thread pool through RunnableTaskA.
                    // sessionProcessor may therefore still be null when the 185 ms step checks it,
                    // and that step then falls back to face-expression detection.
                    Runnable initSessionProcessorRunnable = new Runnable() {
                        @Override public void run() {
                            sessionProcessor = new LightSensorMonitor((ZoomSessionActivity) getActivity());
                        }
                    };
                    new RunnableTaskA(initSessionProcessorRunnable).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                }

                // Fallback at 2000 ms: if the state is still DETECTING_LIGHT_MODE, the processor
                // moves on to face expression. A state already changed by processingCallback or by
                // the 185 ms fallback is left as it is.
                handler.postDelayed(new FragmentWeakRunnable(this) {
                    @Override public void onFragmentReady() {
                        FrameProcessor processor = null;
                        HostActivity activity = (ZoomSessionActivity) getActivity();
                        if (activity != null) {
                            processor = activity.frameProcessor;
                        }

                        if (processor != null) {
                            if (processor.detectionState == SessionState.DETECTING_LIGHT_MODE) {
                                processor.detectionState = SessionState.DETECTING_FACE_EXPRESSION;
                            }
                        }
                    }
                }, 2000);
            }

            // At 185 ms, monitoring starts when both the monitor and the processor exist, and
            // processingCallback ends light mode when the monitor calls onFrame. If the monitor is
            // not built yet, face-expression detection is set directly, so the session does not
            // wait in light mode.
            handler.postDelayed(new FragmentWeakRunnable(this) {
                @Override public void onFragmentReady() {
                    FrameProcessor processor = null;
                    HostActivity activity = (ZoomSessionActivity) getActivity();
                    if (activity != null) {
                        processor = activity.frameProcessor;
                    }

                    if (sessionProcessor != null && processor != null) {
                        sessionProcessor.startMonitoring(processingCallback, processor);
                    } else {
                        if (((ZoomSessionActivity) getActivity()) != null
                                && ((ZoomSessionActivity) getActivity()).frameProcessor != null) {
                            ((ZoomSessionActivity) getActivity()).frameProcessor.detectionState = SessionState.DETECTING_FACE_EXPRESSION;
                        }
                    }
                }
            }, 185);
        } else {
            // Without light-mode detection, face expression is the first detection state.
            if (((ZoomSessionActivity) getActivity()) != null
                && ((ZoomSessionActivity) getActivity()).frameProcessor != null) {
                ((ZoomSessionActivity) getActivity()).frameProcessor.detectionState = SessionState.DETECTING_FACE_EXPRESSION;
            }
        }
    }

    /**
     * Ends light-mode detection. It switches the processor to face expression first, then tells
     * the activity that light-mode detection is complete. Either step is skipped if the activity
     * or processor is gone.
     */
    private final LightSensorMonitor.Callback processingCallback = new LightSensorMonitor.Callback() {
        @Override
        public final void onFrame() {
            FrameProcessor processor = null;
            HostActivity activity = (ZoomSessionActivity) getActivity();
            if (activity != null) {
                processor = activity.frameProcessor;
            }

            if (processor != null) {
                processor.detectionState = SessionState.DETECTING_FACE_EXPRESSION;
            }

            ZoomSessionActivity activity1 = ((ZoomSessionActivity) getActivity());
            if (activity1 != null) {
                activity1.onLightModeDetectionComplete();
            }
        }
    };

    /**
     * Refreshes the cancel button image. When low-light mode is active, it also animates the
     * action button's text, fill and border colors over one second toward the low-light
     * customization, and recolors the pressed-state drawable at once. onStyleUpdated is called in
     * every case, right after the animations are posted and before they finish.
     */
    public void updateButtons() {

        if (ZoomSDK.currentCustomization.cancelButtonCustomization.location
                != ZoomCancelButtonCustomization.ButtonLocation.DISABLED) {
            backButton.setImageResource(StyleUtils.getCancelButtonImage());
        }

        if (ZoomSDK.isLowLightModeActive()) {
            // Animate the button from the current customization's colors to the alternate ones.
            Handler h = new Handler(Looper.getMainLooper());
            // Posted to the main looper so the animators start on the UI thread. Each update
            // checks actionButton and isAdded() again, because a one-second animation can outlive
            // the fragment.
            h.post(new FragmentWeakRunnable(ZoomBaseDialogFragment.this) {
                @Override
                public void onFragmentReady() {
                    if (actionButton == null) {
                        return;
                    }

                    ValueAnimator colorAnim = null;

                    // Start and end colors are resolved once, when this runs. The end value checks
                    // low-light mode again, so if the mode turned off before then, start and end
                    // are equal and the color does not visibly change.
                    colorAnim = ValueAnimator.ofObject(new ArgbEvaluator(),
                            StyleUtils.resolveColor(getActivity(), ZoomSDK.currentCustomization.guidanceCustomization.buttonTextNormalColor),
                            StyleUtils.resolveColor(getActivity(), (ZoomSDK.isLowLightModeActive() ? ZoomSDK.lowLightCustomization : ZoomSDK.currentCustomization).guidanceCustomization.buttonTextNormalColor));
                    colorAnim.setDuration(1000);
                    colorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animator) {
                            if (actionButton != null && isAdded()) {
                                actionButton.setTextColor((int) animator.getAnimatedValue());
                            }
                        }
                    });
                    colorAnim.start();
                    // The fill animation recolors the shared buttonBackground drawable in place on
                    // each frame.
                    colorAnim = ValueAnimator.ofObject(new ArgbEvaluator(),
                            StyleUtils.resolveColor(getActivity(), ZoomSDK.currentCustomization.guidanceCustomization.buttonBackgroundNormalColor),
                            StyleUtils.resolveColor(getActivity(), (ZoomSDK.isLowLightModeActive() ? ZoomSDK.lowLightCustomization : ZoomSDK.currentCustomization).guidanceCustomization.buttonBackgroundNormalColor));
                    colorAnim.setDuration(1000);
                    colorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animator) {
                            if (actionButton != null && isAdded()) {
                                StyleUtils.setButtonFillColor(getActivity(), actionButton, buttonBackground, (int) animator.getAnimatedValue());
                            }
                        }
                    });
                    colorAnim.start();
                    // The border is redrawn on every frame with width and corner radius scaled by
                    // sizeRatio. The drawable is then set again and the button invalidated so the
                    // new border shows.
                    colorAnim = ValueAnimator.ofObject(new ArgbEvaluator(),
                            StyleUtils.resolveColor(getActivity(), ZoomSDK.currentCustomization.guidanceCustomization.buttonBorderColor), StyleUtils.resolveColor(getActivity(), (ZoomSDK.isLowLightModeActive() ? ZoomSDK.lowLightCustomization : ZoomSDK.currentCustomization).guidanceCustomization.buttonBorderColor));
                    colorAnim.setDuration(1000);
                    colorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animator) {
                            if(actionButton != null && isAdded()) {
                                StyleUtils.setButtonBorder(getActivity(), actionButton, buttonBackground, (Integer) animator.getAnimatedValue(), Math.round(DisplayUtils.dpToPx(StyleUtils.getButtonBorderWidth()) * ZoomSDK.currentCustomization.frameCustomization.sizeRatio), DisplayUtils.dpToPx(StyleUtils.getButtonCornerRadius()) * ZoomSDK.currentCustomization.frameCustomization.sizeRatio);
                                actionButton.setBackground(buttonBackground);
                                actionButton.postInvalidate();
                            }
                        }
                    });
                    colorAnim.start();
                }
            });

            // The pressed-state drawable gets its final low-light highlight and border colors
            // right away, without animation.
            int highlightColor = StyleUtils.resolveColor(getActivity(), (ZoomSDK.isLowLightModeActive() ? ZoomSDK.lowLightCustomization : ZoomSDK.currentCustomization).guidanceCustomization.buttonBackgroundHighlightColor);
            int newBorderColor = StyleUtils.resolveColor(getActivity(), (ZoomSDK.isLowLightModeActive() ? ZoomSDK.lowLightCustomization : ZoomSDK.currentCustomization).guidanceCustomization.buttonBorderColor);
            StyleUtils.setButtonFillColor(getActivity(), actionButton, highlightBackground, highlightColor);
            StyleUtils.setButtonBorder(getActivity(), actionButton, highlightBackground, newBorderColor, Math.round(DisplayUtils.dpToPx(StyleUtils.getButtonBorderWidth()) * ZoomSDK.currentCustomization.frameCustomization.sizeRatio), DisplayUtils.dpToPx(StyleUtils.getButtonCornerRadius()) * ZoomSDK.currentCustomization.frameCustomization.sizeRatio);
        }

        onStyleUpdated();
    }

    /**
     * Styles every view, keeps both buttons disabled and transparent, sizes them on the first
     * layout pass and fades them in, then installs the touch handlers. Last, it posts a runnable
     * that enables the buttons and calls onButtonsEnabled. It must run after onViewCreated has
     * looked up the views.
     */
    void applyStyles() {
        // Re-enabled only by the runnable posted at the end of this method.
        backButton.setEnabled(false);

        if (ZoomSDK.currentCustomization.cancelButtonCustomization.location
            != ZoomCancelButtonCustomization.ButtonLocation.DISABLED) {
            backButton.setImageResource(StyleUtils.getCancelButtonImage());
        }

        // Apply the ButtonLocation.
        switch (ZoomSDK.currentCustomization.cancelButtonCustomization.location) {
            // CUSTOM and DISABLED both hide this built-in button. TOP_RIGHT swaps start alignment
            // for end alignment. Any other location keeps the placement from the layout.
            case CUSTOM: {
                backButton.setVisibility(View.GONE);
                break;
            }
            case TOP_RIGHT: {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) backButton.getLayoutParams();
                params.removeRule(RelativeLayout.ALIGN_PARENT_START);
                params.addRule(RelativeLayout.ALIGN_PARENT_END);
                backButton.setLayoutParams(params);
                break;
            }
            case DISABLED: {
                backButton.setVisibility(View.GONE);
                break;
            }
            default: {
                break;
            }
        }

        // The scale is the screen aspect ratio relative to the 1920 by 1080 reference, times
        // screen width relative to the 340 dp design width, times sizeRatio. For example, a
        // reported aspect ratio of 2.0 gives diff = 2.0 / 1.778 ≈ 1.125. A 1080 px width with
        // dpToPx(340) returning 1020 gives guidanceFloor ≈ 1.059. At sizeRatio 1 the scale is then
        // about 1.19.
        final float guidanceOrig = 1920;
        final float guidanceRetina = guidanceOrig / 1080;
        final float current = ScreenUtils.getScreenAspectRatio();
        final float diff = current / guidanceRetina;

        // Scale relative to the 340dp wide designs.
        final int guidanceScreenWidthOfDesigns = 340;
        final float guidanceFloor = Resources.getSystem().getDisplayMetrics().widthPixels / DisplayUtils.dpToPx(guidanceScreenWidthOfDesigns);
        final float scale = guidanceFloor * diff * ZoomSDK.currentCustomization.frameCustomization.sizeRatio;

        StyleUtils.styleTransitionView(guidanceTransitionView);

        subtextView.setTypeface(ZoomTypefaces.tertiaryTypeface);
        // Text sizes are in sp and multiplied by scale, so a subtext size of 14 becomes about 16.7
        // sp at scale 1.19.
        subtextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ZoomSDK.currentCustomization.guidanceCustomization.subtextTextSize * scale);
        StyleUtils.applyTextStyle(subtextView);
        headerView.setTypeface(ZoomTypefaces.tertiaryTypeface);
        StyleUtils.applyTextStyle(headerView);
        headerView.setTypeface(ZoomTypefaces.tertiaryTypeface);
        headerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ZoomSDK.currentCustomization.guidanceCustomization.headerTextSize * scale);

        // Primary Font Style
        text1View.setTypeface(ZoomTypefaces.primaryTypeface);
        text2View.setTypeface(ZoomTypefaces.primaryTypeface);
        text3View.setTypeface(ZoomTypefaces.primaryTypeface);
        text4View.setTypeface(ZoomTypefaces.primaryTypeface);
        text1View.setTextSize(TypedValue.COMPLEX_UNIT_SP, ZoomSDK.currentCustomization.guidanceCustomization.subtextTextSize * scale);
        text2View.setTextSize(TypedValue.COMPLEX_UNIT_SP, ZoomSDK.currentCustomization.guidanceCustomization.subtextTextSize * scale);
        text3View.setTextSize(TypedValue.COMPLEX_UNIT_SP, ZoomSDK.currentCustomization.guidanceCustomization.subtextTextSize * scale);
        text4View.setTextSize(TypedValue.COMPLEX_UNIT_SP, ZoomSDK.currentCustomization.guidanceCustomization.subtextTextSize * scale);
        StyleUtils.applyTextStyle(text1View);
        StyleUtils.applyTextStyle(text2View);
        StyleUtils.applyTextStyle(text3View);
        StyleUtils.applyTextStyle(text4View);

        // Letter spacing needs API 21, so older devices keep the default spacing.
        if (Build.VERSION.SDK_INT >= 21) {
            headerView.setLetterSpacing(ZoomSDK.currentCustomization.guidanceCustomization.headerTextSpacing);
            text1View.setLetterSpacing(ZoomSDK.currentCustomization.guidanceCustomization.subtextTextSpacing);
            text2View.setLetterSpacing(ZoomSDK.currentCustomization.guidanceCustomization.subtextTextSpacing);
            text3View.setLetterSpacing(ZoomSDK.currentCustomization.guidanceCustomization.subtextTextSpacing);
            text4View.setLetterSpacing(ZoomSDK.currentCustomization.guidanceCustomization.subtextTextSpacing);
            subtextView.setLetterSpacing(ZoomSDK.currentCustomization.guidanceCustomization.subtextTextSpacing);
        }

        // Both drawables are loaded for this instance and colored below; buttonBackground becomes
        // the button's background.
        buttonBackground = ContextCompat.getDrawable(getActivity(), R.drawable.zoom_button_background);
        highlightBackground = ContextCompat.getDrawable(getActivity(), R.drawable.zoom_button_highlight_background);

        // Colors come from the low-light customization when that mode is already active, so a
        // dialog opened in low light starts in those colors.
        actionButton.setTextColor(StyleUtils.resolveColor(getActivity(), (ZoomSDK.isLowLightModeActive() ? ZoomSDK.lowLightCustomization : ZoomSDK.currentCustomization).guidanceCustomization.buttonTextNormalColor));
        actionButton.setEnabled(false);
        actionButton.setTypeface(ZoomTypefaces.secondaryTypeface);
        actionButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, ZoomSDK.currentCustomization.guidanceCustomization.buttonTextSize * scale);
        int backgroundNormalColor = StyleUtils.resolveColor(getActivity(), (ZoomSDK.isLowLightModeActive() ? ZoomSDK.lowLightCustomization : ZoomSDK.currentCustomization).guidanceCustomization.buttonBackgroundNormalColor);
        int backgroundHighlightColor = StyleUtils.resolveColor(getActivity(), (ZoomSDK.isLowLightModeActive() ? ZoomSDK.lowLightCustomization : ZoomSDK.currentCustomization).guidanceCustomization.buttonBackgroundHighlightColor);
        int backgroundBorderColor = StyleUtils.resolveColor(getActivity(), (ZoomSDK.isLowLightModeActive() ? ZoomSDK.lowLightCustomization : ZoomSDK.currentCustomization).guidanceCustomization.buttonBorderColor);

        StyleUtils.setButtonFillColor(getActivity(), actionButton, buttonBackground, backgroundNormalColor);
        StyleUtils.setButtonFillColor(getActivity(), actionButton, highlightBackground, backgroundHighlightColor);
        // Border width is rounded to whole pixels after scaling by sizeRatio; the corner radius
        // stays fractional.
        StyleUtils.setButtonBorder(getActivity(), actionButton, buttonBackground, backgroundBorderColor, Math.round(DisplayUtils.dpToPx(StyleUtils.getButtonBorderWidth()) * ZoomSDK.currentCustomization.frameCustomization.sizeRatio), DisplayUtils.dpToPx(StyleUtils.getButtonCornerRadius()) * ZoomSDK.currentCustomization.frameCustomization.sizeRatio);
        StyleUtils.setButtonBorder(getActivity(), actionButton, highlightBackground, backgroundBorderColor, Math.round(DisplayUtils.dpToPx(StyleUtils.getButtonBorderWidth()) * ZoomSDK.currentCustomization.frameCustomization.sizeRatio), DisplayUtils.dpToPx(StyleUtils.getButtonCornerRadius()) * ZoomSDK.currentCustomization.frameCustomization.sizeRatio);
        actionButton.setBackground(buttonBackground);

        if (Build.VERSION.SDK_INT >= 21) {
            actionButton.setLetterSpacing(ZoomSDK.currentCustomization.guidanceCustomization.buttonTextSpacing);
        }

        // Kept invisible until the first layout pass has sized them, so they never show at their
        // XML size.
        actionButton.setAlpha(0f);
        backButton.setAlpha(0f);
        centerContentView.setAlpha(0f);

        // Runs on each global layout of the tree, but layoutApplied limits the work to the first
        // call. Sizes are dp values times scale: if dpToPx(60) returns 180 and scale is 1.19, the
        // button height is (int)(180 × 1.19) = 214 px.
        actionButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!layoutApplied) {
                    layoutApplied = true;
                    int actionButtonDesiredHeight = (int)(DisplayUtils.dpToPx(60) * scale);

                    // shared properties
                    int margin = (int)(DisplayUtils.dpToPx(10) * scale);
                    int touchPadding = (int)(DisplayUtils.dpToPx(10) * scale);

                    // back button properties
                    int backButtonDesiredSize = (int)(DisplayUtils.dpToPx(40) * scale);

                    // action button properties
                    int edgeMargin = (int)(DisplayUtils.dpToPx(20) * scale);
                    // Available width is screen width times sizeRatio, minus an edge margin on
                    // each side; the shift doubles edgeMargin. With 1080 px, sizeRatio 1 and
                    // edgeMargin 60, this gives 960 px.
                    float buttonPreferredWidth = Resources.getSystem().getDisplayMetrics().widthPixels
                            * ZoomSDK.currentCustomization.frameCustomization.sizeRatio - (edgeMargin << 1);

                    // A relative width of -1 means the full preferred width:
                    float buttonRelativeWidth = ZoomSDK.currentCustomization.guidanceCustomization.buttonRelativeWidth;
                    if (buttonRelativeWidth == -1)
                        buttonRelativeWidth = 1;
                    // Width is the relative share of the preferred width, never narrower than the
                    // button height and never wider than the preferred width. With 960 px
                    // preferred and 214 px height: relative 0.5 gives 480, relative 0.1 gives 96
                    // and is raised to 214, and -1 gives the full 960.
                    float actionButtonDesiredWidth = Math.min(Math.max(
                            (int)(actionButtonDesiredHeight),
                            buttonPreferredWidth * buttonRelativeWidth
                    ), buttonPreferredWidth);

                    // adjust bottom layout
                    ViewGroup.MarginLayoutParams params = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
                    // Only the bottom margin is set, to edgeMargin; the other three margins become
                    // zero.
                    params.setMargins(0, 0, 0, edgeMargin);

                    bottomLayout.setLayoutParams(params);
                    LinearLayout.LayoutParams actionButtonLayoutParams = new LinearLayout.LayoutParams((int) actionButtonDesiredWidth, actionButtonDesiredHeight);

                    actionButton.setLayoutParams(actionButtonLayoutParams);
                    actionButton.requestLayout();

                    // adjust top button
                    RelativeLayout.LayoutParams backButtonLayoutParams = (RelativeLayout.LayoutParams) backButton.getLayoutParams();
                    // Start and end margins are set as well, so the inset holds whether the button
                    // is aligned to the start or, for TOP_RIGHT, to the end.
                    backButtonLayoutParams.setMargins(margin, margin, 0, 0);
                    backButtonLayoutParams.setMarginStart(margin);
                    backButtonLayoutParams.setMarginEnd(margin);
                    backButton.setLayoutParams(backButtonLayoutParams);
                    backButton.setPadding(touchPadding, touchPadding, touchPadding, touchPadding);

                    // The padding lies inside this square, so the visible icon is
                    // backButtonDesiredSize minus twice touchPadding.
                    backButton.getLayoutParams().height = backButtonDesiredSize;
                    backButton.getLayoutParams().width = backButtonDesiredSize;

                    backButton.requestLayout();

                    // animations
                    actionButton.animate().alpha(1f).setDuration(300);
                    backButton.animate().alpha(1f).setDuration(300);
                    centerContentView.animate().alpha(1f).setDuration(300);
                }
            }
        });

        DisplayUtils.updateDisplayInfo(getActivity());

        // The back button acts on release. A press dims it to 0.4 alpha. A cancel, or a move
        // outside, restores it. A release restores it, disables both buttons, resets the action
        // button's text color and calls onCancelled. The outside check comes before the release
        // check, so lifting the finger outside the bounds only restores alpha. This listener does
        // not check isEnabled, and it consumes every event.
        backButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    backButton.setAlpha(0.4f);
                    return true;
                } else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL
                        || // Don't allow below or above, but otherwise allow the touch
                        (motionEvent.getX() < 0 ||
                                motionEvent.getX()
                                        > backButton.getWidth()
                                        + backButton.getLeft()
                                        + 10 // Give us some tolerance for fat thumbs
                                || motionEvent.getY() < 0 ||
                                motionEvent.getY()
                                        > backButton.getHeight()
                                        + backButton.getTop()
                                        + 10) // Give us some tolerance for fat thumbs
                ) {
                    // The right and bottom limits add the button's left and top offsets plus 10
                    // px. For a button 120 px wide with left 30, any x up to 160 still counts as
                    // inside.
                    backButton.setAlpha(1f);
                    return true;
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    backButton.setAlpha(1f);

                    // Disabling the action button before onCancelled makes its touch listener
                    // ignore later touches. The text color here comes from currentCustomization
                    // even in low-light mode.
                    backButton.setEnabled(false);
                    int newTextColor;
                    newTextColor = StyleUtils.resolveColor(getActivity(), ZoomSDK.currentCustomization.guidanceCustomization.buttonTextNormalColor);
                    actionButton.setTextColor(newTextColor);
                    actionButton.setEnabled(false);
                    ZoomBaseDialogFragment.this.onCancelled();
                    return true;
                }

                return true;
            }
        });

        // Ignores every touch while disabled. A press shows the highlight background and text
        // color. A cancel, or leaving the button's own bounds (with no tolerance here), restores
        // the normal look. A release restores the normal look, disables both buttons, arms
        // exitAnimator and calls onButtonPressed.
        actionButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (!actionButton.isEnabled()) {
                    return true;
                }

                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    // Highlight and normal text colors follow the low-light customization when it
                    // is active.
                    int highlightColor = StyleUtils.resolveColor(getActivity(),
                        (ZoomSDK.isLowLightModeActive() ? ZoomSDK.lowLightCustomization : ZoomSDK.currentCustomization).guidanceCustomization.buttonTextHighlightColor);
                    StyleUtils.setButtonBackground(actionButton, R.drawable.zoom_button_highlight_background);

                    actionButton.setTextColor(highlightColor);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL
                        || // Don't allow below or above, but otherwise allow the touch
                        motionEvent.getX() < 0 ||
                        motionEvent.getX()> actionButton.getWidth()
                        || motionEvent.getY() < 0 ||
                        motionEvent.getY() > actionButton.getHeight()) {
                    int newTextColor;
                    newTextColor = StyleUtils.resolveColor(getActivity(), (ZoomSDK.isLowLightModeActive() ? ZoomSDK.lowLightCustomization : ZoomSDK.currentCustomization).guidanceCustomization.buttonTextNormalColor);

                    StyleUtils.setButtonBackground(actionButton, R.drawable.zoom_button_background);

                    actionButton.setTextColor(newTextColor);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    int newTextColor;
                    newTextColor = StyleUtils.resolveColor(getActivity(), (ZoomSDK.isLowLightModeActive() ? ZoomSDK.lowLightCustomization : ZoomSDK.currentCustomization).guidanceCustomization.buttonTextNormalColor);

                    StyleUtils.setButtonBackground(actionButton, R.drawable.zoom_button_background);

                    actionButton.setTextColor(newTextColor);

                    backButton.setEnabled(false);
                    actionButton.setEnabled(false);

                    // Set before onButtonPressed: if the subclass removes the fragment in that
                    // call, onCreateAnimator already returns this one-second fade.
                    exitAnimator = ObjectAnimator.ofFloat(null, "alpha", 1f, 0f).setDuration(1000);
                    ZoomBaseDialogFragment.this.onButtonPressed();
                }
                return true;
            }
        });

        // Posted so the buttons are enabled only after the view has been set up
        rootView.post(new FragmentWeakRunnable(this) {
            @Override public void onFragmentReady() {
                // A detached fragment leaves both buttons disabled and skips onButtonsEnabled.
                if (getActivity() != null) {
                    backButton.setEnabled(true);
                    actionButton.setEnabled(true);

                    onButtonsEnabled();
                }
            }
        });
    }

    /**
     * Splits on a blank line. Exactly two paragraphs go to the first and second text views.
     * Anything else goes whole into the first view and hides the second: "A\n\nB\n\nC" has three
     * parts, and text with no blank line has one. An empty string leaves the first view empty, and
     * a null string throws.
     */
    protected final void setTextLines(String contentString) {
        final String[] textParagraphs = contentString.split("\n\n");
        if (textParagraphs.length == 2) {
            text1View.setText(textParagraphs[0]);
            text2View.setText(textParagraphs[1]);
            text2View.setVisibility(View.VISIBLE);
        } else {
            text1View.setText(contentString);
            text2View.setVisibility(View.GONE);
        }
    }

    /**
     * Fades the foreground layout from opaque to transparent over duration milliseconds, then runs
     * runnable. Cancelling an animator also ends it, so the runnable still runs when onPause
     * cancels the fade.
     */
    protected final void fadeOut(final Runnable runnable, int duration) {
        fadeAnimator = new AnimatorSet();
        fadeAnimator.playTogether(ObjectAnimator.ofFloat(foregroundLayout, View.ALPHA, 1.0f, 0.0f));
        fadeAnimator.setDuration(duration);
        fadeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override public final void onAnimationEnd(Animator animation) {
                runnable.run();
            }
        });
        fadeAnimator.start();
    }

    /**
     * Default press handling forwards to onActionTriggered; subclasses may override it to add work
     * around that call.
     */
    protected void onButtonPressed() {
        onActionTriggered();
    }

    abstract protected void onButtonsEnabled();

    abstract protected void onCancelled();

    abstract protected void onStyleUpdated();

    abstract protected void onActionTriggered();

    /**
     * A reported neutral expression moves the processor to READY_TO_START_ZOOM_SESSION; all other
     * states are ignored.
     */
    final class StateListener implements FrameProcessor.PhoenixListener {

        /*package*/ StateListener() {}

        @Override public final void onStateChanged(PhoenixStatus state) {
            // A null state returns early, because a switch on a null enum throws.
            if (state == null) {
                return;
            }

            switch (state) {
                case SHOULD_NOT_SHOW_MESSAGE_NEUTRAL_EXPRESSION_DETECTED: {
                    FrameProcessor processor = null;
                    HostActivity activity = (ZoomSessionActivity) getActivity();
                    if (activity != null) {
                        processor = activity.frameProcessor;
                    }

                    if (processor != null) {
                        processor.detectionState = SessionState.READY_TO_START_ZOOM_SESSION;
                    }
                    break;
                }
                default:
                    break;
            }
        }

        /**
         * Re-enables the action button and stops and drops the light sensor monitor. It then
         * unregisters this listener, so a later startDetection can add a fresh one. The removal
         * happens only while the activity and its processor can still be reached.
         */
        @Override public final void onReset() {
            actionButton.setEnabled(true);
            if (sessionProcessor != null) {
                sessionProcessor.stop();
                sessionProcessor = null;
            }

            FrameProcessor processor = null;
            HostActivity activity = (ZoomSessionActivity) getActivity();
            if (activity != null) {
                processor = activity.frameProcessor;
            }

            if (processor != null) {
                processor.removeListener(stateListener);
                stateListener = null;
            }
        }
    }
}
