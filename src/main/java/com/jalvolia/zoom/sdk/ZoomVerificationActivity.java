/*
 * Runs one face-verification session as an activity and hands its outcome back to the caller
 * through setResult. onCreate checks the SDK status and sizes the camera frame. It starts
 * background warm-up and, when camera permission is already granted, creates the camera controller
 * and verification fragment. It then shows a pre-enrollment screen or starts the session directly.
 * Fragment and camera callbacks lead to two exits: uploadAndFinish, which attaches encrypted
 * session data on a background thread and then calls finishWithStatus, and finishWithStatus
 * itself, which builds the result intent. The verificationComplete, uploadInProgress and finished
 * flags, read and written under the activity lock, keep more than one result from being produced.
 */
package com.jalvolia.zoom.sdk;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Arrays;

public final class ZoomVerificationActivity extends BaseZoomActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Hosts the camera preview; the RelativeLayout is handed to CameraController.create in
     * initCamera and resized by the exit animations.
     */
    RelativeLayout cameraContainer;
    /**
     * Null until initCamera runs with permission granted, and set back to null by releaseCamera;
     * startZoomSession refuses to run while it is null.
     */
    private CameraController cameraController;
    private int containerId;
    /**
     * Volatile fields here are read by the upload tasks on a background thread as well as on the
     * main thread.
     */
    private volatile PreEnrollmentFragment preEnrollFragment;
    private RelativeLayout signupContainer;
    private volatile ZoomVerificationFragment zoomFragment;
    /**
     * Set once any exit path begins; together with isFinishing it makes isDone true and blocks
     * further uploads, cancels and session starts.
     */
    private boolean verificationComplete = false;
    /**
     * Status remembered while the user-locked screen is shown, so that onExitRequested(true) can
     * finish with it later.
     */
    private volatile ZoomVerificationStatus verificationStatus = ZoomVerificationStatus.USER_NOT_PROCESSED;
    /**
     * Set only by showErrorScreen; while non-null, back, the cancel button and
     * retryWithPendingStatus finish with this status instead of cancelling.
     */
    private volatile ZoomVerificationStatus pendingFailureStatus = null;
    /**
     * Incremented by both onVerificationResult and onMetricsUpdate, and copied into the result
     * intent.
     */
    private int attemptCount = 0;
    /**
     * Replaced by each metrics or verification callback; the upload tasks attach the session
     * payload and audit trail to whatever instance is current.
     */
    private volatile ZoomFaceBiometricMetrics biometricMetrics = null;
    private RelativeLayout outerContainer = null;
    /**
     * Stay 0 unless frameCustomization.sizeRatio is below 1, because only that branch of onCreate
     * computes them.
     */
    private float previewHeight = 0.0f;
    private float previewWidth = 0.0f;
    /**
     * While true, finishWithStatus returns at once; each upload task clears it in onFinished just
     * before calling finishWithStatus itself.
     */
    private boolean uploadInProgress = false;
    /**
     * Set when the camera reports ready and cleared at each session start or reset; decides
     * whether audit trail data is attached and whether a cancel waits on the serial executor.
     */
    private boolean auditTrailRequested = false;
    /**
     * Keeps DeviceChecker.startCapture to at most one call per activity instance, even if the
     * camera reports ready more than once.
     */
    private boolean auditTrailStarted = false;
    /**
     * Set after finish() so that a second finishWithStatus call cannot build and set another
     * result.
     */
    private boolean finished = false;
    /**
     * Passed to trackSessionStart in onCreate; it acts only in development mode, either starting
     * the network sync or ending with NETWORKING_MISSING_IN_DEV_MODE when no network is available.
     */
    private Runnable networkCheckTask = new Runnable() {
        @Override
        public final void run() {
            if (DeviceChecker.isDevelopmentMode(ZoomVerificationActivity.this)) {
                if (ZoomConfig.hasNetworkAccess(ZoomVerificationActivity.this.getApplicationContext())) {
                    ZoomConfig.startNetworkSync();
                } else {
                    ZoomVerificationActivity.this.finishWithStatus(ZoomVerificationStatus.NETWORKING_MISSING_IN_DEV_MODE);
                }
            }
        }
    };

    /**
     * True once an exit path has started or the activity is finishing; every entry point that
     * would begin a new exit checks it first.
     */
    private synchronized boolean isDone() {
        return this.verificationComplete || isFinishing();
    }

    @Override
    protected final synchronized void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // On API 21 and above, one window flag is cleared and another added before the layout is
        // set.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(67108864);
            window.addFlags(Integer.MIN_VALUE);
        }
        // The secure window flag (8192) is added unless application-info flag bit 2 is set or the
        // caller passed the disableSecureWindow extra as true.
        boolean z = (getApplicationInfo().flags & 2) != 0;
        boolean booleanExtra = getIntent().getBooleanExtra("ZoomSDK.disableSecureWindow", false);
        if (!z && !booleanExtra) {
            getWindow().addFlags(8192);
        }
        setContentView(R.layout.activity_zoom_enroll);
        // The container id is the same view as signupContainer; every fragment swap except
        // showErrorScreen targets it through this field.
        int i = R.id.signupContainer;
        this.containerId = i;
        this.biometricMetrics = new ZoomFaceBiometricMetrics();
        this.outerContainer = (RelativeLayout) findViewById(R.id.outerContainer);
        this.cameraContainer = (RelativeLayout) findViewById(R.id.cameraContainer);
        this.signupContainer = (RelativeLayout) findViewById(R.id.signupContainer);
        // A custom cancel button is shown only when a location rect is configured; otherwise the
        // back button stays in its layout default state.
        if (ZoomSDK.currentCustomization.cancelButtonCustomization.location != null) {
            ImageView imageView = (ImageView) findViewById(R.id.backButton);
            imageView.setVisibility(0);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-2, -2);
            // The rect values are treated as dp: left and top become margins, while right and
            // bottom are used directly as the width and height.
            layoutParams.leftMargin = (int) TypedValue.applyDimension(1, ZoomSDK.currentCustomization.cancelButtonCustomization.location.left, Resources.getSystem().getDisplayMetrics());
            layoutParams.topMargin = (int) TypedValue.applyDimension(1, ZoomSDK.currentCustomization.cancelButtonCustomization.location.top, Resources.getSystem().getDisplayMetrics());
            layoutParams.width = (int) TypedValue.applyDimension(1, ZoomSDK.currentCustomization.cancelButtonCustomization.location.right, Resources.getSystem().getDisplayMetrics());
            layoutParams.height = (int) TypedValue.applyDimension(1, ZoomSDK.currentCustomization.cancelButtonCustomization.location.bottom, Resources.getSystem().getDisplayMetrics());
            imageView.setLayoutParams(layoutParams);
            if (ZoomSDK.currentCustomization.cancelButtonCustomization.customImage != 0) {
                imageView.setImageDrawable(ContextCompat.getDrawable(this, ZoomSDK.currentCustomization.cancelButtonCustomization.customImage));
            }
            // The cancel button mirrors onBackPressed: a pending error status wins, then a pending
            // permission prompt, and otherwise it cancels with the on-screen (non-hardware)
            // status.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    if (ZoomVerificationActivity.this.isDone()) {
                        return;
                    }
                    if (ZoomVerificationActivity.this.pendingFailureStatus != null) {
                        ZoomVerificationActivity zoomVerificationActivity = ZoomVerificationActivity.this;
                        zoomVerificationActivity.finishWithStatus(zoomVerificationActivity.pendingFailureStatus);
                    } else if (ZoomVerificationActivity.this.awaitingPermissionResult) {
                        ZoomVerificationActivity.this.awaitingPermissionResult = false;
                        ZoomVerificationActivity.this.finishWithStatus(ZoomVerificationStatus.CAMERA_PERMISSION_DENIED);
                    } else {
                        ZoomVerificationActivity.this.cancelVerification(false);
                    }
                }
            });
        }
        // Any Throwable during setup is logged and ends the session through uploadAndFinish with
        // FAILED_DUE_TO_INTERNAL_ERROR.
        try {
            prepareActivity();
            ZoomSDKStatus status = ZoomSDK.getStatus(this);
            // For any status other than INITIALIZED, setup stops here: token-type problems show an
            // error screen, lockout shows the lockout fragment, and orientation or offline-limit
            // problems upload and finish.
            if (status != ZoomSDKStatus.INITIALIZED) {
                switch (status) {
                    case INVALID_TOKEN:
                    case NETWORK_ISSUES:
                    case NEVER_INITIALIZED:
                        showErrorScreen(ZoomVerificationStatus.APP_TOKEN_NOT_VALID, R.string.zoom_token_issue_header, R.string.zoom_token_issue_message, R.string.zoom_sdk_icon_attention_fill);
                        return;
                    case VERSION_DEPRECATED:
                        showErrorScreen(ZoomVerificationStatus.APP_TOKEN_NOT_VALID, R.string.zoom_token_issue_header, R.string.zoom_token_issue_message, R.string.zoom_sdk_icon_attention_fill);
                        return;
                    case OFFLINE_SESSIONS_EXCEEDED:
                        uploadAndFinish(ZoomVerificationStatus.OFFLINE_SESSIONS_EXCEEDED);
                        return;
                    case DEVICE_LOCKED_OUT: {
                        long lockoutEndTime = LockoutManager.getLockoutEndTime(this);
                        LockoutFragment lockoutFragment = new LockoutFragment();
                        Bundle bundle2 = new Bundle();
                        bundle2.putLong("lockout_end_time", lockoutEndTime);
                        bundle2.putBoolean("after_zoom", false);
                        lockoutFragment.setArguments(bundle2);
                        // after_zoom is false here because the lockout is detected before any
                        // session has run.
                        getFragmentManager().beginTransaction().replace(this.containerId, lockoutFragment, "ZOOM_LOCK").commit();
                        return;
                    }
                    case DEVICE_IN_LANDSCAPE_MODE:
                        uploadAndFinish(ZoomVerificationStatus.FAILED_DUE_TO_LANDSCAPE_MODE);
                        return;
                    case DEVICE_IN_REVERSE_PORTRAIT_MODE:
                        uploadAndFinish(ZoomVerificationStatus.FAILED_DUE_TO_REVERSE_PORTRAIT_MODE);
                        return;
                    default:
                        showErrorScreen(ZoomVerificationStatus.APP_TOKEN_NOT_VALID, R.string.zoom_token_issue_header, R.string.zoom_token_issue_message, R.string.zoom_sdk_icon_attention_fill);
                        return;
                }
            }
            // Session data is initialised only after the SDK status check passes, so the error and
            // lockout paths above never touch it.
            SessionData.init(this);
            ZoomAnalytics.trackSessionStart(this, AnalyticsEvent.SESSION_START, this.networkCheckTask);
            SdkWarmupRunnable warmupRunnable = new SdkWarmupRunnable();
            // Both tasks use the serial executor, so warm-up finishes before the startup runnable
            // begins, and a later cancel queued there runs after both.
            new LoadTask(warmupRunnable).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Void[0]);
            BaseZoomActivityStartup baseZoomActivityStartup = new BaseZoomActivityStartup(this);
            new LoadTask(baseZoomActivityStartup).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Void[0]);
            int i2 = ZoomSDK.currentCustomization.frameCustomization.borderWidth;
            int i3 = ZoomSDK.currentCustomization.frameCustomization.topMargin;
            // Shrinks the frame when sizeRatio is below 1. For example, with a width of 1080, an
            // aspect ratio of 1.5, a sizeRatio of 0.8 and a border of 4, the preview is 864x1296
            // and the outer container 872x1304. Its left margin is 216/2-4=104 and its right
            // margin is 108.
            if (ZoomSDK.currentCustomization.frameCustomization.sizeRatio < 1.0f) {
                float aspectRatio = CameraController.getPreviewAspectRatio(this);
                int i4 = Resources.getSystem().getDisplayMetrics().widthPixels;
                int i5 = (int) (((double) Resources.getSystem().getDisplayMetrics().widthPixels) * aspectRatio);
                this.previewWidth = i4 * ZoomSDK.currentCustomization.frameCustomization.sizeRatio;
                this.previewHeight = i5 * ZoomSDK.currentCustomization.frameCustomization.sizeRatio;
                RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(((int) this.previewWidth) + (i2 * 2), ((int) this.previewHeight) + (i2 * 2));
                layoutParams2.setMargins((((int) (i4 - this.previewWidth)) / 2) - i2, i3, ((int) (i4 - this.previewWidth)) / 2, 0);
                this.outerContainer.setLayoutParams(layoutParams2);
                RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams((int) this.previewWidth, (int) this.previewHeight);
                // Inset the inner containers by the border width on three sides so the stroke
                // drawn on outerContainer stays visible around the preview.
                layoutParams3.setMargins(i2, i2, i2, 0);
                this.cameraContainer.setLayoutParams(layoutParams3);
                this.signupContainer.setLayoutParams(layoutParams3);
            }
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(ZoomSDK.currentCustomization.frameCustomization.backgroundColor != 0 ? ZoomSDK.currentCustomization.frameCustomization.backgroundColor : 0);
            gradientDrawable.setCornerRadius(ZoomSDK.currentCustomization.frameCustomization.borderCornerRadius);
            // A border color of 0 falls back to -1; the stroke width is the same border width used
            // for the insets above.
            gradientDrawable.setStroke(i2, ZoomSDK.currentCustomization.frameCustomization.borderColor == 0 ? -1 : ZoomSDK.currentCustomization.frameCustomization.borderColor);
            this.outerContainer.setBackground(gradientDrawable);
            // The camera and verification fragment are created here only if permission is already
            // granted; otherwise onRequestPermissionsResult creates them later.
            if (getPermissionStatus() == PermissionStatus.GRANTED) {
                initCamera();
            }
            // The key check comes after camera setup, so an invalid key still ends through the
            // upload path with camera resources already allocated.
            if (!EncryptionHelper.isKeyValid()) {
                uploadAndFinish(ZoomVerificationStatus.ENCRYPTION_KEY_INVALID);
                return;
            }
            showPreEnrollment();
        } catch (Throwable th) {
            Logger.log(th);
            uploadAndFinish(ZoomVerificationStatus.FAILED_DUE_TO_INTERNAL_ERROR);
        }
    }

    @Override
    protected final synchronized void onPause() {
        super.onPause();
        // The camera is released on pause only when the activity is finishing, and it is posted at
        // the front of the handler queue so it runs before other pending messages.
        if (isFinishing()) {
            this.handler.postAtFrontOfQueue(new Runnable() {
                @Override
                public final void run() {
                    ZoomVerificationActivity.this.releaseCamera();
                }
            });
        }
    }

    @Override
    protected final synchronized void onStop() {
        super.onStop();
        // Releasing here as well covers the case where the activity is stopped without finishing,
        // such as when it is sent to the background.
        releaseCamera();
    }

    @Override
    protected final synchronized void onDestroy() {
        // Removes every pending handler message, stops the result source and releases the camera;
        // releaseCamera is a no-op if an earlier step already released it.
        super.onDestroy();
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
        }
        if (this.resultSource != null) {
            this.resultSource.stop();
            this.resultSource = null;
        }
        releaseCamera();
    }

    /**
     * Safe to call repeatedly: the field is nulled after release, so later calls do nothing.
     */
    private synchronized void releaseCamera() {
        if (this.cameraController != null) {
            this.cameraController.release();
            this.cameraController = null;
        }
    }

    private synchronized void showPreEnrollment() {
        int permissionStatus = getPermissionStatus();
        // The pre-enrollment screen is skipped only when the customization disables it and
        // permission is already granted; in every other case it is shown so the user can grant
        // permission or continue.
        if (!ZoomSDK.currentCustomization.showPreEnrollmentScreen && permissionStatus == PermissionStatus.GRANTED) {
            startZoomSession();
            return;
        }
        // Session data is reset each time the pre-enrollment screen is shown, including when
        // onSessionStart(false) returns here.
        SessionData.resetSession();
        this.preEnrollFragment = new PreEnrollmentFragment();
        Bundle bundle = new Bundle();
        // The fragment receives the permission status shifted down by one.
        bundle.putInt("PERMISSIONS_STATUS", permissionStatus - 1);
        this.preEnrollFragment.setArguments(bundle);
        getFragmentManager().beginTransaction().replace(this.containerId, this.preEnrollFragment, "PRE_ENROLL").commit();
    }

    private synchronized void startZoomSession() {
        if (isDone()) {
            return;
        }
        // The controller exists only after initCamera has run and until releaseCamera; starting
        // without it is logged and treated as an internal error.
        if (this.cameraController == null) {
            Logger.log(new Throwable("Zoom started when camera has been cleaned up or never initialized"));
            uploadAndFinish(ZoomVerificationStatus.FAILED_DUE_TO_INTERNAL_ERROR);
            return;
        }
        this.preEnrollFragment = null;
        this.cameraController.startPreview();
        // Uses the zoomFragment built by initCamera or by onSessionStart(true); the pre-enrollment
        // reference is dropped first.
        getFragmentManager().beginTransaction().replace(this.containerId, this.zoomFragment, "Zoom").commit();
    }

    @Override
    final synchronized void onOsContextSwitch() {
        if (this.resultSource != null) {
            this.resultSource.stop();
            this.resultSource = null;
        }
        uploadAndFinish(ZoomVerificationStatus.FAILED_DUE_TO_OS_CONTEXT_SWITCH);
        releaseCamera();
    }

    @Override
    final void onCameraPermissionDenied() {
        // Finishes directly, without the background upload that most other failures go through.
        finishWithStatus(ZoomVerificationStatus.CAMERA_PERMISSION_DENIED);
    }

    @Override
    final synchronized void onVerificationResult(boolean z, ZoomFaceBiometricMetrics zoomFaceBiometricMetrics) {
        // The passed metrics replace the current ones before any branch, so the upload tasks see
        // this attempt's data.
        this.biometricMetrics = zoomFaceBiometricMetrics;
        try {
            // On success the failure count is reset and partial liveness is copied from the
            // session result; an undetermined liveness is thrown and handled as an internal error.
            if (z) {
                LockoutManager.resetFailures(this);
                zoomFaceBiometricMetrics.setDevicePartialLiveness(SessionData.getSessionResult().getPartialLiveness());
                if (zoomFaceBiometricMetrics.getDevicePartialLiveness() == ZoomDevicePartialLivenessResult.LIVENESS_UNDETERMINED) {
                    throw new LivenessException("Liveness undetermined on success");
                }
                playExitAnimation(ZoomSDK.currentCustomization.exitAnimationSuccessStyle, true);
                // Setting these flags before the task starts makes isDone true and makes
                // finishWithStatus wait until SuccessUploadTask's onFinished clears
                // uploadInProgress.
                this.verificationComplete = true;
                this.uploadInProgress = true;
                new SuccessUploadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            } else {
                // No failure animation is played when the device is now locked out, because the
                // user-locked screen may replace the view instead.
                if (!LockoutManager.isLockedOut(this)) {
                    playExitAnimation(ZoomSDK.currentCustomization.exitAnimationUnsuccessStyle, false);
                }
                showStatusOrLockout(ZoomVerificationStatus.USER_NOT_PROCESSED);
            }
        } catch (Throwable th) {
            Logger.log(th);
            showStatusOrLockout(ZoomVerificationStatus.FAILED_DUE_TO_INTERNAL_ERROR);
        }
        // Counted after the try block, so the attempt is recorded on success, on failure and when
        // an exception was caught.
        this.attemptCount++;
    }

    /**
     * The boolean is passed unchanged to the fragment as the success flag; for CIRCLE_FADE below
     * API 23 nothing runs and the fragment is not notified.
     */
    private void playExitAnimation(ZoomExitAnimationStyle zoomExitAnimationStyle, boolean z) {
        switch (zoomExitAnimationStyle) {
            case NONE:
                return;
            case RIPPLE_IN: {
                // Without the Camera2 API the camera container is shrunk to 90% of the computed
                // preview size; these sizes are 0 when sizeRatio was not below 1.
                if (!CameraController.isCamera2Api()) {
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) (this.previewWidth * 0.9f), (int) (this.previewHeight * 0.9f));
                    layoutParams.setMargins(this.cameraContainer.getLeft(), this.cameraContainer.getTop(), this.cameraContainer.getRight(), this.cameraContainer.getBottom());
                    this.cameraContainer.setLayoutParams(layoutParams);
                }
                // Scales the outer frame from its current scale to 0.9 and fades it out, all
                // together over 800 ms.
                ObjectAnimator ofFloat = ObjectAnimator.ofFloat(this.outerContainer, View.SCALE_X, this.outerContainer.getScaleX(), 0.9f);
                ObjectAnimator ofFloat2 = ObjectAnimator.ofFloat(this.outerContainer, View.SCALE_Y, this.outerContainer.getScaleY(), 0.9f);
                ObjectAnimator ofFloat3 = ObjectAnimator.ofFloat(this.outerContainer, View.ALPHA, 1.0f, 0.0f);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.setDuration(800L);
                animatorSet.setInterpolator(new DecelerateInterpolator());
                animatorSet.playTogether(ofFloat, ofFloat2, ofFloat3);
                animatorSet.start();
                this.zoomFragment.onExitAnimationStarted(z);
                return;
            }
            case RIPPLE_OUT:
                // Fades the background overlay to 0.9 alpha over 600 ms; on non-Camera2 devices
                // the camera container is collapsed to 0x0 once the fade ends.
                this.backgroundOverlay.animate().alpha(0.9f).setDuration(600L).setStartDelay(0L).setInterpolator(new DecelerateInterpolator()).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public final void onAnimationEnd(Animator animator) {
                        if (CameraController.isCamera2Api()) {
                            return;
                        }
                        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(0, 0);
                        layoutParams2.setMargins(ZoomVerificationActivity.this.cameraContainer.getLeft(), ZoomVerificationActivity.this.cameraContainer.getTop(), ZoomVerificationActivity.this.cameraContainer.getRight(), ZoomVerificationActivity.this.cameraContainer.getBottom());
                        ZoomVerificationActivity.this.cameraContainer.setLayoutParams(layoutParams2);
                    }
                });
                this.zoomFragment.onExitAnimationStarted(z);
                return;
            case CIRCLE_FADE:
                if (Build.VERSION.SDK_INT >= 23) {
                    RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.outerContainer);
                    // The reveal is centred in the frame and its radius moves from the full width
                    // to half the width over 600 ms; scaling to half size starts after a 500 ms
                    // delay.
                    Animator createCircularReveal = ViewAnimationUtils.createCircularReveal(relativeLayout, relativeLayout.getMeasuredWidth() / 2, relativeLayout.getMeasuredHeight() / 2, relativeLayout.getWidth(), relativeLayout.getWidth() / 2);
                    createCircularReveal.setDuration(600L);
                    createCircularReveal.start();
                    relativeLayout.animate().scaleX(0.5f).scaleY(0.5f).setDuration(1000L).setStartDelay(500L).start();
                    relativeLayout.animate().alpha(0.0f).setDuration(600L).setStartDelay(0L).start();
                    this.zoomFragment.onExitAnimationStarted(z);
                }
                break;
            default:
                break;
        }
    }

    @Override
    final synchronized void onLandscapeMode() {
        if (this.resultSource != null) {
            this.resultSource.stop();
            this.resultSource = null;
        }
        uploadAndFinish(ZoomVerificationStatus.FAILED_DUE_TO_LANDSCAPE_MODE);
        releaseCamera();
    }

    private synchronized void showStatusOrLockout(ZoomVerificationStatus zoomVerificationStatus) {
        // The locked screen is shown only when the device is locked out and the customization
        // enables it; otherwise, or if the fragment transaction throws, the session uploads and
        // finishes with the given status.
        if (LockoutManager.isLockedOut(this) && ZoomSDK.currentCustomization.showUserLockedScreen) {
            if (this.resultSource != null) {
                this.resultSource.setCancelled(false);
            }
            try {
                // Stored so that onExitRequested(true) can finish with this status when the user
                // leaves the locked screen.
                this.verificationStatus = zoomVerificationStatus;
                long lockoutEndTime = LockoutManager.getLockoutEndTime(this);
                UserLockedFragment userLockedFragment = new UserLockedFragment();
                Bundle bundle = new Bundle();
                bundle.putLong("lockout_end_time", lockoutEndTime);
                userLockedFragment.setArguments(bundle);
                // The new fragment fades in without delay and the outgoing fragment has no
                // animation.
                getFragmentManager().beginTransaction().setCustomAnimations(R.animator.zoom_no_delay_fade_in, 0).replace(this.containerId, userLockedFragment, "ZOOM_LOCK").commit();
                return;
            } catch (Exception e) {
                Logger.log(e);
            }
        }
        uploadAndFinish(zoomVerificationStatus);
    }

    final synchronized void finishWithStatus(ZoomVerificationStatus zoomVerificationStatus) {
        // Returns while an upload is running; the upload task calls back here once it is done.
        // verificationComplete is set before the finished check, so even a repeated call makes
        // isDone true.
        if (this.uploadInProgress) {
            return;
        }
        this.verificationComplete = true;
        if (this.finished) {
            return;
        }
        Intent intent = new Intent();
        try {
            // The result source is stopped before ResultSource.current is read into the result
            // below.
            if (this.resultSource != null) {
                this.resultSource.stop();
                this.resultSource = null;
            }
            if (this.zoomFragment != null) {
                this.zoomFragment.stopSession();
            }
            // Only the listed statuses record an analytics event or log line; any other status
            // goes straight to building the result.
            switch (zoomVerificationStatus) {
                case USER_CANCELLED:
                    ZoomAnalytics.trackEvent(this, AnalyticsEvent.USER_EXIT);
                    ZoomLog.log("Verification Cancelled - by User");
                    break;
                case APP_TOKEN_NOT_VALID:
                    ZoomLog.log("Verification Failed - invalid AppToken");
                    break;
                case USER_NOT_PROCESSED:
                    ZoomAnalytics.trackEvent(this, AnalyticsEvent.USER_EXIT);
                    ZoomLog.log("Verification Failed - user not enrolled");
                    break;
                case VERIFICATION_TIMED_OUT:
                    ZoomAnalytics.trackEvent(this, AnalyticsEvent.SYSTEM_FAILURE);
                    ZoomLog.log("Verification Failed - timeout");
                    break;
                case USER_PROCESSED_SUCCESSFULLY:
                    ZoomAnalytics.trackEvent(this, AnalyticsEvent.SUCCESS);
                    ZoomLog.log("Verification Success");
                    break;
                case CAMERA_PERMISSION_DENIED:
                    ZoomAnalytics.trackEvent(this, AnalyticsEvent.USER_EXIT);
                    ZoomLog.log("Verification Failed - camera permissions denied");
                    break;
                case FAILED_DUE_TO_OS_CONTEXT_SWITCH:
                    ZoomAnalytics.trackEvent(this, AnalyticsEvent.SYSTEM_FAILURE);
                    ZoomLog.log("Verification Failed - context switch");
                    break;
                case FAILED_DUE_TO_LANDSCAPE_MODE:
                    ZoomAnalytics.trackEvent(this, AnalyticsEvent.SYSTEM_FAILURE);
                    ZoomLog.log("Verification Failed - device in landscape mode.");
                    break;
                case FAILED_DUE_TO_REVERSE_PORTRAIT_MODE:
                    ZoomAnalytics.trackEvent(this, AnalyticsEvent.SYSTEM_FAILURE);
                    ZoomLog.log("Verification Failed - device in reverse portrait mode.");
                    break;
                default:
                    break;
            }
            ZoomVerificationResult zoomVerificationResult = new ZoomVerificationResult(zoomVerificationStatus, this.biometricMetrics);
            zoomVerificationResult.setAttemptCount(this.attemptCount);
            zoomVerificationResult.setResultSource(ResultSource.current);
            intent.putExtra("zoomsdk.signup.verifyResult", zoomVerificationResult);
        } catch (Throwable th) {
            Logger.log(th);
        }
        // The result code is -1 for every status; callers tell outcomes apart through the
        // verifyResult extra.
        setResult(-1, intent);
        finish();
        this.finished = true;
        if (zoomVerificationStatus == ZoomVerificationStatus.USER_NOT_PROCESSED) {
            // Success and user-not-processed use the configured exit animation resource, or
            // fade_out when it is -1; every other status finishes without a transition.
            overridePendingTransition(0, ZoomSDK.currentCustomization.exitAnimationUnsuccessResourceID == -1 ? R.anim.fade_out : ZoomSDK.currentCustomization.exitAnimationUnsuccessResourceID);
        } else if (zoomVerificationStatus == ZoomVerificationStatus.USER_PROCESSED_SUCCESSFULLY) {
            overridePendingTransition(0, ZoomSDK.currentCustomization.exitAnimationSuccessResourceID == -1 ? R.anim.fade_out : ZoomSDK.currentCustomization.exitAnimationSuccessResourceID);
        } else {
            overridePendingTransition(0, 0);
        }
    }

    @Override
    final void onTimeout() {
        // A timeout may show the user-locked screen instead of finishing, just like a failed
        // verification.
        showStatusOrLockout(ZoomVerificationStatus.VERIFICATION_TIMED_OUT);
    }

    @Override
    final void onCameraReady() {
        this.auditTrailRequested = true;
        // Capture starts only when it is enabled in config, and only the first time the camera
        // reports ready in this activity.
        if (ZoomConfig.isCaptureEnabled() && !this.auditTrailStarted) {
            DeviceChecker.startCapture(this);
            this.auditTrailStarted = true;
        }
    }

    @Override
    final synchronized void onMetricsUpdate(ZoomFaceBiometricMetrics zoomFaceBiometricMetrics) {
        this.biometricMetrics = zoomFaceBiometricMetrics;
        // Each metrics update counts as an attempt, in addition to the count added by
        // onVerificationResult.
        this.attemptCount++;
    }

    @Override
    final void onCameraError() {
        uploadAndFinish(ZoomVerificationStatus.FAILED_DUE_TO_CAMERA_ERROR);
    }

    @Override
    final void onExitRequested(boolean z) {
        // true finishes with the status stored by showStatusOrLockout (USER_NOT_PROCESSED by
        // default); false finishes as a user cancellation.
        if (z) {
            finishWithStatus(this.verificationStatus);
        } else {
            finishWithStatus(ZoomVerificationStatus.USER_CANCELLED);
        }
    }

    @Override
    final void onSessionStart(boolean z) {
        // Clearing this means data is not attached from the previous round until the camera
        // reports ready again.
        this.auditTrailRequested = false;
        // true builds a fresh verification fragment before restarting; false goes back to the
        // pre-enrollment screen.
        if (z) {
            this.zoomFragment = new ZoomVerificationFragment();
            Bundle bundle = new Bundle();
            bundle.putString("reason", null);
            this.zoomFragment.setArguments(bundle);
            startZoomSession();
            return;
        }
        showPreEnrollment();
    }

    @Override
    final void onSessionReset() {
        this.auditTrailRequested = false;
        startZoomSession();
    }

    @Override
    final synchronized void onSessionTimeout(boolean z) {
        // true finishes as timed out and false as not processed; both go through the upload task.
        if (z) {
            uploadAndFinish(ZoomVerificationStatus.VERIFICATION_TIMED_OUT);
        } else {
            uploadAndFinish(ZoomVerificationStatus.USER_NOT_PROCESSED);
        }
    }

    @Override
    public final synchronized void onBackPressed() {
        if (isDone()) {
            return;
        }
        // A pending error status takes priority, then an outstanding permission prompt; otherwise
        // it cancels with the hardware-button status.
        if (this.pendingFailureStatus != null) {
            finishWithStatus(this.pendingFailureStatus);
        } else if (this.awaitingPermissionResult) {
            this.awaitingPermissionResult = false;
            finishWithStatus(ZoomVerificationStatus.CAMERA_PERMISSION_DENIED);
        } else {
            cancelVerification(true);
        }
    }

    @Override
    final synchronized void cancelVerification(boolean z) {
        if (this.resultSource != null) {
            // The result source is marked as cancelled before the cancel status is uploaded.
            this.resultSource.setCancelled(true);
        }
        if (this.handler != null) {
            this.handler.removeCallbacks(null);
        }
        // true comes from the hardware back button and false from the on-screen cancel button.
        final ZoomVerificationStatus zoomVerificationStatus = z ? ZoomVerificationStatus.USER_CANCELLED_VIA_HARDWARE_BUTTON : ZoomVerificationStatus.USER_CANCELLED;
        // Once the camera has reported ready, the session is cancelled and the upload is queued on
        // the serial executor, so it runs after the earlier warm-up and startup tasks; otherwise
        // it uploads right away.
        if (this.auditTrailRequested) {
            if (this.zoomFragment != null) {
                this.zoomFragment.cancelSession();
            }
            new LoadTask(new Runnable() {
                @Override
                public final void run() {
                    ZoomVerificationActivity.this.uploadAndFinish(zoomVerificationStatus);
                }
            }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Void[0]);
        } else {
            uploadAndFinish(zoomVerificationStatus);
        }
    }

    @Override
    final void retryWithPendingStatus() {
        // Finishes with whatever status showErrorScreen stored, which may be null if no error
        // screen was shown.
        finishWithStatus(this.pendingFailureStatus);
    }

    @Override
    final void onPreEnrollContinue() {
        startZoomSession();
    }

    @Override
    public final synchronized void onRequestPermissionsResult(int i, @NonNull String[] strArr, @NonNull int[] iArr) {
        // Any prompt result clears the waiting flag; only request code 0 is handled beyond that.
        super.onRequestPermissionsResult(i, strArr, iArr);
        this.awaitingPermissionResult = false;
        if (i != 0) {
            return;
        }
        try {
            // Records in preferences that the camera prompt has been shown, whether the user
            // granted or denied it.
            SharedPreferences.Editor edit = getSharedPreferences("zoom.sdk.settings", 0).edit();
            edit.putBoolean("cameraPermissionsShown", true);
            edit.apply();
            // Continues only with exactly one result equal to 0 (granted); anything else,
            // including an empty array, counts as a denial.
            if (iArr.length != 1 || iArr[0] != 0) {
                uploadAndFinish(ZoomVerificationStatus.CAMERA_PERMISSION_DENIED);
                return;
            }
            initCamera();
            // The camera is set up before the pre-enrollment fragment is told, so that its
            // continue action can start a session; any exception here ends with an internal error.
            this.preEnrollFragment.onCameraPermissionGranted();
        } catch (Exception e) {
            Logger.log(e);
            uploadAndFinish(ZoomVerificationStatus.FAILED_DUE_TO_INTERNAL_ERROR);
        }
    }

    /**
     * Creates the result source first so it can be attached to the new controller; also builds the
     * verification fragment that startZoomSession later swaps in.
     */
    private synchronized void initCamera() throws Exception {
        this.resultSource = new ResultSource(this);
        this.zoomFragment = new ZoomVerificationFragment();
        Bundle bundle = new Bundle();
        bundle.putString("reason", null);
        this.zoomFragment.setArguments(bundle);
        this.cameraController = CameraController.create(this.cameraContainer, this);
        this.cameraController.setResultSource(this.resultSource);
    }

    @SuppressLint({"StaticFieldLeak"})
    final class StatusUploadTask extends BaseTask {
        private ZoomVerificationActivity activity;
        private ZoomVerificationStatus status;

        StatusUploadTask(ZoomVerificationStatus zoomVerificationStatus) {
            super(null);
            this.activity = ZoomVerificationActivity.this;
            this.status = zoomVerificationStatus;
        }

        @Override
        final void runInBackground() {
            ZoomVerificationActivity zoomVerificationActivity = this.activity;
            byte[] sessionPayload = SessionData.getSessionPayload();
            // An empty payload is skipped, and any encryption failure is swallowed, so the session
            // still finishes without a payload.
            if (sessionPayload.length > 0) {
                try {
                    this.activity.biometricMetrics.setSessionPayload(zoomVerificationActivity, EncryptionHelper.encrypt(sessionPayload));
                } catch (Exception e) {
                    e.getMessage();
                }
            }
            // The audit trail and face frames are attached only when config enables them, the
            // camera reported ready in this round, and metrics exist.
            if (ZoomConfig.isAuditTrailEnabled() && this.activity.auditTrailRequested && this.activity.biometricMetrics != null) {
                this.activity.biometricMetrics.setAuditTrail(zoomVerificationActivity, new ArrayList(Arrays.asList(SessionData.getAuditTrail())));
                FaceFrame[][] frameGroups = SessionData.getFaceFrames();
                ArrayList arrayList = new ArrayList();
                // Each frame group becomes its own list, keeping group order; for example, two
                // groups of three frames become a list of two three-element lists.
                for (FaceFrame[] faceFrameArr : frameGroups) {
                    arrayList.add(new ArrayList(Arrays.asList(faceFrameArr)));
                }
                this.activity.biometricMetrics.setFaceFrames(zoomVerificationActivity, arrayList);
            }
            if (ZoomConfig.lowQualityAuditTrailEnabled && this.activity.biometricMetrics != null) {
                this.activity.biometricMetrics.setLowQualityAuditTrail(zoomVerificationActivity, new ArrayList(Arrays.asList(SessionData.getLowQualityAuditTrail())));
            }
            // The fragment is stopped and its resources released on the background thread, before
            // onFinished calls finishWithStatus.
            if (this.activity.zoomFragment != null) {
                this.activity.zoomFragment.stopSession();
                this.activity.zoomFragment.releaseResources();
            }
        }

        @Override
        protected final void onFinished() {
            // The flag must be cleared first, because finishWithStatus returns without acting
            // while it is true.
            this.activity.uploadInProgress = false;
            this.activity.finishWithStatus(this.status);
        }
    }

    @SuppressLint({"StaticFieldLeak"})
    final class SuccessUploadTask extends BaseTask {
        private ZoomVerificationActivity outerActivity;

        SuccessUploadTask() {
            super(null);
            this.outerActivity = ZoomVerificationActivity.this;
        }

        @Override
        final void runInBackground() {
            ZoomVerificationActivity zoomVerificationActivity = this.outerActivity;
            try {
                // Unlike the status task, the payload is encrypted even when empty; any exception
                // is swallowed and the success finish still follows.
                this.outerActivity.biometricMetrics.setSessionPayload(zoomVerificationActivity, EncryptionHelper.encrypt(SessionData.getSessionPayload()));
            } catch (Exception e) {
                e.getMessage();
            }
            if (ZoomConfig.isAuditTrailEnabled() && this.outerActivity.auditTrailRequested && this.outerActivity.biometricMetrics != null) {
                this.outerActivity.biometricMetrics.setAuditTrail(zoomVerificationActivity, new ArrayList(Arrays.asList(SessionData.getAuditTrail())));
                FaceFrame[][] frameGroups = SessionData.getFaceFrames();
                ArrayList arrayList = new ArrayList();
                for (FaceFrame[] faceFrameArr : frameGroups) {
                    arrayList.add(new ArrayList(Arrays.asList(faceFrameArr)));
                }
                this.outerActivity.biometricMetrics.setFaceFrames(zoomVerificationActivity, arrayList);
            }
            if (ZoomConfig.lowQualityAuditTrailEnabled && this.outerActivity.biometricMetrics != null) {
                this.outerActivity.biometricMetrics.setLowQualityAuditTrail(zoomVerificationActivity, new ArrayList(Arrays.asList(SessionData.getLowQualityAuditTrail())));
            }
            if (this.outerActivity.zoomFragment != null) {
                this.outerActivity.zoomFragment.stopSession();
                this.outerActivity.zoomFragment.releaseResources();
            }
        }

        @Override
        protected final void onFinished() {
            this.outerActivity.uploadInProgress = false;
            this.outerActivity.finishWithStatus(ZoomVerificationStatus.USER_PROCESSED_SUCCESSFULLY);
        }
    }

    /**
     * No-op once isDone is true, so only the first exit request picks the status. Setting both
     * flags before the task starts makes other callers return early until onFinished runs.
     */
    private synchronized void uploadAndFinish(ZoomVerificationStatus zoomVerificationStatus) {
        if (isDone()) {
            return;
        }
        this.verificationComplete = true;
        this.uploadInProgress = true;
        new StatusUploadTask(zoomVerificationStatus).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * Stores the status as pending so back, the cancel button or retryWithPendingStatus can finish
     * with it, then shows the error fragment built from the three string and icon resource ids.
     */
    private synchronized void showErrorScreen(ZoomVerificationStatus zoomVerificationStatus, int i, int i2, int i3) {
        this.pendingFailureStatus = zoomVerificationStatus;
        ErrorFragment errorFragment = new ErrorFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("header", i);
        bundle.putInt("error", i2);
        bundle.putInt("icon", i3);
        bundle.putBoolean("zoomAuthentication", false);
        errorFragment.setArguments(bundle);
        getFragmentManager().beginTransaction().replace(R.id.signupContainer, errorFragment).commit();
    }
}
