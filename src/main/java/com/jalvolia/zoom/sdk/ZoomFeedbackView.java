/*
 * Shows face positioning feedback in a styled container and changes messages with a fade-out, a
 * text swap, then a fade-in. setUpViews must run before setFeedback or startPulse, because it
 * finds and styles the views, sizes the text, and builds both animators. setFeedback maps a face
 * status to a string ID and calls showMessage, which starts the fade-out. The end listener then
 * swaps the text and fades it back in, and an 800 ms timer clears isTransitioning so new messages
 * are accepted again.
 */
package com.jalvolia.zoom.sdk;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;

/*  package-private  */ class ZoomFeedbackView extends LinearLayout {
    /**
     * Starts as FACE_NOT_FOUND, so a first setFeedback call with FACE_NOT_FOUND is ignored and no
     * message appears.
     */
    private FaceStatus currentFeedback = FaceStatus.FACE_NOT_FOUND;
    /**
     * 0 means no message has been shown yet; the fade-out end listener resolves this ID, so it
     * must be set before the fade-out ends.
     */
    private int currentMessageId = 0;
    /**
     * True from the start of a fade-out until 800 ms later; calls made during that time are
     * dropped, not queued.
     */
    private boolean isTransitioning = false;
    private FeedbackTextView feedbackText;
    /*  package-private  */ View feedbackContainer;

    private Animation pulseAnimation;
    private Animator fadeOutAnimator;
    private Animator fadeInAnimator;

    // Swaps the text once it has faded out, then fades it back in
    private final AnimatorListenerAdapter animationListener = new AnimatorListenerAdapter() {
        @Override
        public final void onAnimationEnd(Animator animation) {
            // Reads currentMessageId when the fade-out ends, so it shows the most recently
            // accepted message.
            feedbackText.setText(getResources().getString(currentMessageId));
            fadeInAnimator.start();
        }
    };

    public ZoomFeedbackView(Context context) {
        super(context);
    }

    public ZoomFeedbackView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZoomFeedbackView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /*  package-private  */ final void setUpViews() {
        // Kept invisible here; FeedbackRevealRunnable makes it visible and fades it in.
        setVisibility(View.INVISIBLE);

        feedbackText = (FeedbackTextView) findViewById(R.id.zoomFeedbackText);
        feedbackText.setTypeface(ZoomSDK.currentCustomization.feedbackCustomization.textFont);
        ZoomThemeUtils.applyTextColor(feedbackText);
        if (Build.VERSION.SDK_INT >= 21) {
            feedbackText.setLetterSpacing(ZoomSDK.currentCustomization.feedbackCustomization.textSpacing);
        }
        // Scaled size = textSize × (screen width in pixels / dpToPx(340)) × (aspect ratio /
        // 1.777777778) × sizeRatio; for example, a width factor of 2 with an aspect ratio of
        // 1.777777778 turns 14 sp at sizeRatio 1 into 28 sp.
        feedbackText.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                ZoomSDK.currentCustomization.feedbackCustomization.textSize *
                        (Resources.getSystem().getDisplayMetrics().widthPixels / DimensionUtils.dpToPx(340)
                                *
                                (ScreenUtils.getScreenAspectRatio() / 1.777777778f)
                        ) * ZoomSDK.currentCustomization.frameCustomization.sizeRatio);

        GradientDrawable drawable = ZoomThemeUtils.createBackgroundDrawable(getContext());

        feedbackContainer = findViewById(R.id.zoomFeedbackContainer);
        feedbackContainer.setBackground(drawable);

        if (Build.VERSION.SDK_INT >= 21) {
            // Padding applies the same scale factors to a 20 dp base, and the bottom gets 1.5
            // times as much; for example, 40 px sides give 60 px at the bottom.
            int padding = (int) ((DimensionUtils.dpToPx(20)) * (Resources.getSystem().getDisplayMetrics().widthPixels / DimensionUtils.dpToPx(340)
                    *
                    (ScreenUtils.getScreenAspectRatio() / 1.777777778f))
                    * ZoomSDK.currentCustomization.frameCustomization.sizeRatio);
            setPadding(padding, padding, padding, (int) ((float) padding * 1.5));
            feedbackContainer.setElevation(DimensionUtils.dpToPx(ZoomSDK.currentCustomization.feedbackCustomization.elevation));
            feedbackContainer.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
            // The outline follows the background shape to cast the elevation shadow; clipping is
            // off, so children are not cut to that shape.
            feedbackContainer.setClipToOutline(false);
            feedbackContainer.requestLayout();
        }

        // The fade-out goes from the current alpha to 0, and its listener starts the 400 ms
        // fade-in to 1, making 800 ms in total, the same as the delay in showMessage.
        fadeOutAnimator = ObjectAnimator.ofFloat(feedbackText, View.ALPHA, 0.0f);
        fadeOutAnimator.setDuration(400);
        fadeOutAnimator.addListener(animationListener);

        fadeInAnimator = ObjectAnimator.ofFloat(feedbackText, View.ALPHA, 1.0f);
        fadeInAnimator.setDuration(400);

        float height = (float) DimensionUtils.dpToPx(ZoomThemeUtils.getZoomSize().height) * ZoomSDK.currentCustomization.frameCustomization.sizeRatio;
        float width = (float) DimensionUtils.dpToPx(ZoomThemeUtils.getZoomSize().width) * ZoomSDK.currentCustomization.frameCustomization.sizeRatio;
        ViewGroup.LayoutParams layoutParams = feedbackText.getLayoutParams();
        layoutParams.height = (int) height;

        // Width = max(2 × height, relativeWidth × width), where -1 counts as a relative width of
        // 1, then capped at the frame width; for example, height 300, width 500 and -1 give
        // max(600, 500) = 600, capped to 500.
        float maxDimension = Math.max(height * 2.0f, (ZoomSDK.currentCustomization.feedbackCustomization.relativeWidth != -1.0f ? ZoomSDK.currentCustomization.feedbackCustomization.relativeWidth : 1.0f) * width);
        maxDimension = Math.min(maxDimension, width);
        layoutParams.width = (int) maxDimension;
        feedbackText.requestLayout();
    }

    public final void startPulse() {
        // Only the two move-closer messages pulse: a scale from 1 to 1.15 around the center over
        // 800 ms, reversing forever until showMessage cancels it.
        if (currentMessageId == R.string.zoom_feedback_move_phone_closer ||
                currentMessageId == R.string.zoom_feedback_move_phone_even_closer) {
            pulseAnimation = new ScaleAnimation(1.0f, 1.15f, 1.0f, 1.15f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            pulseAnimation.setDuration(800);
            pulseAnimation.setRepeatMode(Animation.REVERSE);
            pulseAnimation.setRepeatCount(Animation.INFINITE);
            feedbackText.startAnimation(pulseAnimation);
        }
    }

    /**
     * Selects the message string ID for the given face status.
     *
     * @param feedback The current face status.
     */
    public final void setFeedback(FaceStatus feedback) {
        // Repeated statuses and statuses arriving mid-transition are dropped; since
        // currentFeedback is not updated for the latter, the same status can be accepted later.
        if (feedback == currentFeedback || isTransitioning) {
            return;
        }
        currentFeedback = feedback;
        // Several statuses share one string (four off-center directions, both rotations, both
        // move-away cases), so switching between them shows nothing new; a status with no branch
        // updates currentFeedback but shows nothing.
        if (feedback == FaceStatus.HOLD_STEADY) {
            showMessage(R.string.zoom_feedback_hold_steady);

        } else if (feedback == FaceStatus.MOVE_FACE_CLOSER) {
            showMessage(R.string.zoom_feedback_move_phone_closer);

        } else if (feedback == FaceStatus.MOVE_FACE_EVEN_CLOSER) {
            showMessage(R.string.zoom_feedback_move_phone_even_closer);

        } else if (feedback == FaceStatus.MOVE_FACE_FURTHER_AWAY) {
            showMessage(R.string.zoom_feedback_move_phone_away);

        } else if (feedback == FaceStatus.FACE_CENTERED_TOO_FAR_TOP) {
            showMessage(R.string.zoom_feedback_center_face);

        } else if (feedback == FaceStatus.FACE_CENTERED_TOO_FAR_BOTTOM) {
            showMessage(R.string.zoom_feedback_center_face);

        } else if (feedback == FaceStatus.FACE_CENTERED_TOO_FAR_LEFT) {
            showMessage(R.string.zoom_feedback_center_face);

        } else if (feedback == FaceStatus.FACE_CENTERED_TOO_FAR_RIGHT) {
            showMessage(R.string.zoom_feedback_center_face);

        } else if (feedback == FaceStatus.MOVE_FACE_AWAY_A_LITTLE) {
            showMessage(R.string.zoom_feedback_move_phone_away);

        } else if (feedback == FaceStatus.FACE_ROTATED_TOO_FAR_LEFT) {
            showMessage(R.string.zoom_feedback_face_not_upright);

        } else if (feedback == FaceStatus.FACE_ROTATED_TOO_FAR_RIGHT) {
            showMessage(R.string.zoom_feedback_face_not_upright);

        } else if (feedback == FaceStatus.FACE_NOT_FOUND) {
            showMessage(R.string.zoom_feedback_face_not_found);

        } else if (feedback == FaceStatus.MOVE_PHONE_TO_EYE_LEVEL) {
            showMessage(R.string.zoom_feedback_move_phone_to_eye_level);

        } else if (feedback == FaceStatus.FACE_NOT_LOOKING_STRAIGHT_AHEAD) {
            showMessage(R.string.zoom_feedback_face_not_looking_straight_ahead);

        } else if (feedback == FaceStatus.USE_EVEN_LIGHTING) {
            showMessage(R.string.zoom_feedback_use_even_lighting);

        }
    }

    /**
     * Attempts to update the contents of the feedback container if it is not
     * already showing the message.
     *
     * @param messageId The ID of the message to show.
     */
    private void showMessage(int messageId) {
        // Calls from setFeedback with an unchanged ID return here without any animation.
        if (isTransitioning || messageId == currentMessageId) {
            return;
        }
        currentMessageId = messageId;
        // Set before the fade starts, so calls during the 800 ms window are dropped.
        isTransitioning = true;
        fadeOutAnimator.start();
        // Cancels the pulse and resets the scale to 1 so the new text starts unscaled; startPulse
        // must be called again to resume pulsing.
        if (pulseAnimation != null) {
            pulseAnimation.cancel();
            pulseAnimation = null;
            feedbackText.setScaleX(1.0f);
            feedbackText.setScaleY(1.0f);
        }

        // Allow new messages again once the fade out and fade in have had time to finish
        postDelayed(new Runnable() {
            @Override
            public final void run() {
                // Cleared by the 800 ms timer that covers both 400 ms fades, not by the fade-in
                // ending.
                isTransitioning = false;
            }
        }, 800);
    }
}
