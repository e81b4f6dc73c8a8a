/*
 * Runs a camera-based face session Activity and, when an ID scan processor is registered, a
 * document capture flow that follows it, then returns a result Intent through setResult. onCreate
 * resolves guidance images, checks the SDK status, sizes the camera frame from the screen and
 * sizeRatio, and hands over to startSession, which shows either a pre-enrollment fragment or the
 * session fragment. Most exit paths go through dispatchStatus into completeSession, where the
 * sessionFinishing, faceResultSent, idScanResultSent and finishHandled flags decide whether
 * processors are called again and whether the Activity still has to finish. Successful captures
 * are packaged by FaceMapUploadTask and IdScanUploadTask and handed to the static processors,
 * whose callbacks choose a retry, the ID scan's next step or completion. State-changing methods
 * mostly synchronize on the activity instance because fragment, camera, upload and processor
 * callbacks reach it from different threads.
 */
package com.jalvolia.zoom.sdk;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Holds the whole state of one session attempt, and of any ID scan after it, in plain fields
 * shared by the lifecycle methods, the touch handlers, the inner upload tasks and the result
 * callbacks. The caller receives a ZoomSessionResult under zoomsdk.signup.sessionResult and, when
 * an ID scan processor was registered, a ZoomIDScanResult under zoomsdk.signup.idScanResult.
 */
abstract class ZoomSessionActivityImpl extends HostActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * When non-null, the custom-location cancel button completes the session with this status
     * instead of cancelling; it starts null and is volatile so the touch handler reads the latest
     * value whichever thread wrote it.
     */
    private volatile ZoomSessionStatus pendingStatus = null;
    private volatile ZoomSessionStatus sessionStatus = ZoomSessionStatus.SESSION_UNSUCCESSFUL;
    /**
     * True once a result is being produced; together with isFinishing() it makes isSessionEnding()
     * true, which stops showFaceFragment, its delayed fragment removal and back presses.
     * handleNextStep and a face retry set it back to false so the same Activity can carry on.
     */
    private boolean sessionFinished = false;
    /**
     * While true, completeSession returns at once; a successful endSession sets it so nothing
     * finishes the Activity while FaceMapUploadTask builds the FaceMap.
     * FaceMapUploadTask.onTaskFinished, dispatchStatus and FaceMapResultCallback.retry clear it
     * again.
     */
    private boolean sessionFinishing = false;
    /**
     * Set by onSessionStarted and cleared by onRetryRequested. While true, the cancel paths first
     * notify retryFragment and then queue the status dispatch on the serial executor instead of
     * dispatching at once, and FaceMapUploadTask requires it before collecting the audit trail.
     */
    boolean waitingForFragment = false;
    /**
     * Limits the EncryptedConfigStore count decrement in onSessionStarted to one per Activity
     * instance, even across several retries.
     */
    private boolean configChecked = false;
    /**
     * Set right after setResult and finish(); later completeSession calls may still hand results
     * to processors but return before building a second result Intent or finishing again.
     */
    private boolean finishHandled = false;
    /**
     * Keeps completeSession from handing the face result to faceMapProcessor twice; dispatchStatus
     * clears it to resend with a new status, and FaceMapResultCallback.retry clears it for the
     * next attempt.
     */
    private boolean faceResultSent = false;
    /**
     * Same guard for idScanProcessor; dispatchStatus with an ID status and
     * IdScanResultCallback.retry clear it, and IdScanUploadTask sets it when it delivers its own
     * result.
     */
    private boolean idScanResultSent = false;
    boolean legacyCamera = false;

    String serverSessionToken = "";
    Bitmap referenceBitmap;

    /**
     * Incremented at the end of each endSession call, on the success, failure and exception paths
     * alike, and copied into every ZoomSessionResult through setCountOfZoomSessionsPerformed.
     */
    private int sessionAttemptCount = 0; // counter for number of sessions
    /**
     * Raised by IdScanResultCallback on each succeed and each retry.
     */
    int idScanAttemptCount = 0; // counter for number of ID scans

    ZoomIDType idType = ZoomIDType.NOT_SELECTED;
    /**
     * Side of the document the next picture belongs to; onAcceptPicture moves it from FRONT to
     * BACK for an ID card that is not in a front-only retry, and the instruction and review texts
     * follow it.
     */
    Code captureSide = Code.FRONT;
    /**
     * Images sent in the ID scan metrics; onTakeIDPicture replaces the list for the side being
     * shot, and IdScanUploadTask fills it with the accepted picture followed by its saved preview
     * frames.
     */
    ArrayList<SerializableBitmap> frontScanImages = new ArrayList<>();
    ArrayList<SerializableBitmap> backScanImages = new ArrayList<>();
    /**
     * Raw picture bytes from the latest takePicture for each side; IdScanUploadTask decodes them
     * again at full size and they are also passed to IdImageProcessor.
     */
    private byte[] frontIdImage;
    private byte[] backIdImage;
    CameraPreview cameraController;
    private boolean flashOn = false;
    boolean layoutApplied = false;
    /**
     * Frame size in pixels after applying sizeRatio; computed in onCreate only when sizeRatio is
     * below 1, otherwise both stay 0, and reused by the RIPPLE_IN exit animation to shrink the
     * camera container.
     */
    private float scaledWidth;
    private float scaledHeight;
    /**
     * False during the face session; once handleNextStep sets it, cancels, context switches,
     * landscape checks and camera errors keep the face status from sessionResult and report the
     * problem as a ZoomIDScanStatus instead.
     */
    private boolean idScanMode = false;
    /**
     * Copies of recentFrames taken when the shutter is pressed for each side; IdScanUploadTask
     * turns them into extra images placed after the accepted picture.
     */
    private ArrayList<FrameProcessor.Frame> frontFrames = new ArrayList<>();
    private ArrayList<FrameProcessor.Frame> backFrames = new ArrayList<>();
    /**
     * Rotation reported with the latest picture; IdScanUploadTask applies this one value to every
     * front and back picture and frame.
     */
    private int rotation;
    /**
     * When retryingId is set, IdScanUploadTask keeps the previous result's images for the side not
     * named by idScanRetryMode, and a FRONT retry mode makes onAcceptPicture submit right after
     * the front picture.
     */
    boolean retryingId = false;
    ZoomIDScanRetryMode idScanRetryMode;

    /**
     * Rolling buffer of sampled preview frames, filled by recordFrame while capturingIdImage is
     * true and copied into frontFrames or backFrames at the shutter.
     */
    private ArrayList<FrameProcessor.Frame> recentFrames = new ArrayList<>();
    private int frameCounter = 0;
    /**
     * True while the capture screen shows a live preview; onTakeIDPicture clears it so the frames
     * saved with a picture are those seen just before the tap, and retake or accept sets it again.
     */
    boolean capturingIdImage = false;

    // main views
    RelativeLayout outerContainer;
    RelativeLayout cameraContainer;
    View overlayBackgroundView;
    private LinearLayout brandingLogoContainer;
    RelativeLayout signupContainer;
    RelativeLayout subZoomFrame;
    RelativeLayout borderCover;
    LinearLayout reviewButtonsContainer;

    // photo identity card views
    ImageView customLocationBackButton;
    RelativeLayout idScanLayout;
    RelativeLayout idScanCameraContainer;
    LinearLayout idScanSelectionButtonLayout;
    RelativeLayout idScanInterfaceButtonLayout;
    private LinearLayout idScanSelectionBrandingImageLayout;
    RelativeLayout shutterEffectContainer;
    RelativeLayout idScanTypeLayoutBackground;
    RelativeLayout idScanInterfaceLayout;
    RelativeLayout idScanTypeLayoutContent;
    RelativeLayout idScanCameraTransitionView;
    RelativeLayout idScanCameraLayout;

    RelativeLayout idScanTypeLayout;
    Button photoIdButton;
    Button passportButton;
    private ImageView idScanSelectionBrandingImage;
    ImageView brandingLogoBottom;
    ImageView idScanCancelButton;
    ImageView flashButton;
    Button takePictureButton;
    Button retakePictureButton;
    Button acceptPictureButton;
    CaptureFrameView idCaptureFrameView;
    TextView idScanCaptureInstructionsText;
    TextView idScanReviewInstructionsText;
    TextView tapToFocusMessageText;
    TextView idScanSelectionHeader;
    ImageView reviewImageView;
    View zoomFrameShadowView;
    ZoomSessionResult sessionResult;
    ZoomIDScanResult idScanResult;
    private volatile ZoomFaceBiometricMetrics biometricMetrics;
    /**
     * View id of signupContainer; every fragment transaction in this class targets it, so
     * replace() swaps whichever screen is currently shown.
     */
    int containerId;
    /**
     * Runs the ID scan no-interaction timeout; handleNextStep and resetIdScanTimeout recreate it,
     * while onAcceptPicture and onDestroy cancel and null it.
     */
    private Handler noInteractionHandler;

    // Lighting mode properties
    boolean lightingActive = false;
    /**
     * Set when the 0.5 to 0.8 brightness run is scheduled after SessionState reports ZOOM_CLOSE,
     * so that switch happens once until cancelBrightnessAnimation resets it.
     */
    private boolean lightingComplete = false;
    /**
     * The single brightness animator; each new animation cancels the previous one and drops its
     * update listeners so only one animator writes the window brightness.
     */
    private ValueAnimator brightnessAnimator;

    // dynamic references
    volatile RetryScreenFragment zoomFragment;
    /**
     * The ZoomSessionFragment that showFaceFragment puts into the container; startCameraPreview
     * and onRetryRequested create it anew and onDestroy sets it to null.
     */
    volatile ZoomSessionFragment retryFragment;
    /**
     * Results screen; endSession shows the face variant (newInstance(false)), onAcceptPicture the
     * ID variant (newInstance(true)), and handleNextStep removes it when the ID scan starts.
     */
    volatile ResultFragment resultsFragment;
    /**
     * Set by startSession when the pre-enrollment screen is shown; showFaceFragment removes and
     * nulls it 800 ms after switching, and onRequestPermissionsResult calls
     * onCameraPermissionGranted on it.
     */
    volatile PreEnrollFragment preEnrollFragment;
    /**
     * Read in onDestroy to choose which SessionState call reports the phase still running, and
     * then reset to NOT_STARTED.
     */
    PhoenixProcessingState phoenixState = PhoenixProcessingState.NOT_STARTED;
    /**
     * Handed to Analytics.trackSessionStart; when the encrypted config store is enabled and no
     * network is available it ends the session with NON_PRODUCTION_MODE_NETWORK_REQUIRED,
     * otherwise it refreshes the ScreenUtils status.
     */
    private Runnable networkCheck = new Runnable() {
        @Override
        public void run() {
            // Verify the network state when the config store is enabled
            if (EncryptedConfigStore.isEnabled(ZoomSessionActivityImpl.this)) {
                if (!ScreenUtils.isNetworkAvailable(getApplicationContext())) {
                    ZoomSessionActivityImpl.this.completeSession(ZoomSessionStatus.NON_PRODUCTION_MODE_NETWORK_REQUIRED, null);
                    return;
                }
                ScreenUtils.refreshStatus();
            }
        }
    };

    /**
     * Synchronized so the read matches the synchronized writers; true when a result is already
     * under way or the Activity itself is finishing.
     */
    final synchronized boolean isSessionEnding() {
        return sessionFinished || isFinishing();
    }

    // This method should be synchronized
    @Override
    protected synchronized void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If we don't have our processor anymore, close the Activity and return.
        if (ZoomSessionActivity.faceMapProcessor == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // From Lollipop on, the window draws the system bar background itself instead of using a
        // translucent status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        // FLAG_SECURE, which blocks screenshots and display on non-secure screens, is added unless
        // the host app is a debuggable build or the caller passed ZoomSDK.disableSecureWindow as
        // true.
        boolean isDebuggable = 0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE);
        boolean disableSecureWindow = getIntent().getBooleanExtra("ZoomSDK.disableSecureWindow", false);
        if (!isDebuggable && !disableSecureWindow) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        // Apply the integrator's theme, if any
        if (ZoomCustomization.activityThemeId != 0) {
            // setTheme runs before setContentView so the theme applies to the views inflated
            // below.
            setTheme(ZoomCustomization.activityThemeId);
        }
        // Get serverSessionToken from the intent
        Intent intent = getIntent();
        serverSessionToken = intent.getStringExtra("zoom.serverSessionToken");
        // A missing token becomes an empty string, so later readers never see null.
        if (serverSessionToken == null) {
            serverSessionToken = "";
        }
        // The layout must be set before the findViewById calls below, which would otherwise return
        // null.
        setContentView(R.layout.zoom_enroll_activity);
        containerId = R.id.signupContainer;
        biometricMetrics = new ZoomFaceBiometricMetrics();
        zoomFrameShadowView = findViewById(R.id.zoomFrameShadowView);
        outerContainer = (RelativeLayout)findViewById(R.id.outerContainer);
        cameraContainer = (RelativeLayout)findViewById(R.id.cameraContainer);
        signupContainer = (RelativeLayout)findViewById(R.id.signupContainer);
        borderCover = (RelativeLayout)findViewById(R.id.borderCover);
        subZoomFrame = (RelativeLayout)findViewById(R.id.subZoomFrame);
        brandingLogoContainer = (LinearLayout) findViewById(R.id.brandingLogoContainer);
        findViewById(R.id.zoomSessionLayout);
        idScanTypeLayout = (RelativeLayout) findViewById(R.id.idScanTypeLayout);
        idScanCameraLayout = (RelativeLayout) findViewById(R.id.idScanCameraLayout);
        idCaptureFrameView = (CaptureFrameView) findViewById(R.id.idCaptureFrameView);
        idScanReviewInstructionsText = (TextView) findViewById(R.id.idScanReviewInstructionsText);
        idScanCaptureInstructionsText = (TextView) findViewById(R.id.idScanCaptureInstructionsText);
        tapToFocusMessageText = (TextView) findViewById(R.id.tapToFocusMessageText);
        reviewImageView = (ImageView) findViewById(R.id.reviewImageView);
        takePictureButton = (Button) findViewById(R.id.takePictureButton);
        retakePictureButton = (Button) findViewById(R.id.retakePictureButton);
        acceptPictureButton = (Button) findViewById(R.id.acceptPictureButton);
        shutterEffectContainer = (RelativeLayout) findViewById(R.id.shutterEffectContainer);
        reviewButtonsContainer = (LinearLayout) findViewById(R.id.reviewButtonsContainer);
        flashButton = (ImageView) findViewById(R.id.flashButton);
        idScanLayout = (RelativeLayout) findViewById(R.id.idScanLayout);
        idScanCameraContainer = (RelativeLayout) findViewById(R.id.idScanCameraContainer);
        idScanInterfaceLayout = (RelativeLayout) findViewById(R.id.idScanInterfaceLayout);
        idScanCancelButton = (ImageView) findViewById(R.id.idScanCancelButton);
        passportButton = (Button) findViewById(R.id.passportButton);
        photoIdButton = (Button) findViewById(R.id.photoIdButton);
        idScanSelectionHeader = (TextView) findViewById(R.id.idScanSelectionHeader);
        idScanSelectionBrandingImage = (ImageView) findViewById(R.id.idScanSelectionBrandingImage);
        idScanSelectionButtonLayout = (LinearLayout) findViewById(R.id.idScanSelectionButtonLayout);
        idScanInterfaceButtonLayout = (RelativeLayout) findViewById(R.id.idScanInterfaceButtonLayout);
        idScanTypeLayoutBackground = (RelativeLayout) findViewById(R.id.idScanTypeLayoutBackground);
        idScanTypeLayoutContent = (RelativeLayout) findViewById(R.id.idScanTypeLayoutContent);
        idScanSelectionBrandingImageLayout = (LinearLayout) findViewById(R.id.idScanSelectionBrandingImageLayout);
        idScanCameraTransitionView = (RelativeLayout) findViewById(R.id.idScanCameraTransitionView);
        // set custom back button location and tap listener
        if (ZoomSDK.currentCustomization.cancelButtonCustomization.location == ZoomCancelButtonCustomization.ButtonLocation.CUSTOM
            && ZoomSDK.currentCustomization.cancelButtonCustomization.customLocation != null) {
            // The custom Rect is read as dp values: left and top become the start and top margins,
            // while right and bottom are used as the button's width and height rather than as
            // edges. The button starts fully transparent.
            customLocationBackButton = (ImageView) findViewById(R.id.customLocationBackButton);
            customLocationBackButton.setAlpha(0.0f);
            customLocationBackButton.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
            buttonLayoutParams.setMarginStart((int)DimensionUtils.dpToPx(ZoomSDK.currentCustomization.cancelButtonCustomization.customLocation.left));
            buttonLayoutParams.topMargin = (int)DimensionUtils.dpToPx(ZoomSDK.currentCustomization.cancelButtonCustomization.customLocation.top);
            buttonLayoutParams.width = (int)DimensionUtils.dpToPx(ZoomSDK.currentCustomization.cancelButtonCustomization.customLocation.right);
            buttonLayoutParams.height = (int)DimensionUtils.dpToPx(ZoomSDK.currentCustomization.cancelButtonCustomization.customLocation.bottom);
            customLocationBackButton.setLayoutParams(buttonLayoutParams);
            if (ZoomSDK.currentCustomization.cancelButtonCustomization.customImage != 0) {
                // The custom image replaces the layout's drawable only when a custom image ID is
                // set.
                customLocationBackButton.setImageDrawable(ContextCompat.getDrawable(ZoomSessionActivityImpl.this, ZoomThemeUtils.getCustomImage()));
            }
            customLocationBackButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Press dims the button to 40% opacity; a cancel, or a pointer beyond the
                    // bounds plus a 10 px slack, restores it without acting, and only a release
                    // inside triggers the exit. Because the bounds test comes before the ACTION_UP
                    // test, releasing outside does nothing.
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        customLocationBackButton.setAlpha(0.4f);
                    } else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL ||
                            motionEvent.getX() < 0 || motionEvent.getX() > (customLocationBackButton.getWidth() + customLocationBackButton.getLeft() + 10) ||
                            motionEvent.getY() < 0 || motionEvent.getY() > (customLocationBackButton.getHeight() + customLocationBackButton.getTop() + 10)) {
                        customLocationBackButton.setAlpha(1.0f);
                    } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        customLocationBackButton.setAlpha(1.0f);
                        // Disabled before acting so a second tap cannot start another completion;
                        // the order is a pending status first, then a pending camera permission
                        // request reported as denied, then an ordinary user cancel.
                        customLocationBackButton.setEnabled(false);
                        if (pendingStatus != null) {
                            ZoomSessionActivityImpl.this.completeSession(pendingStatus, null);
                        } else if (ZoomSessionActivityImpl.this.isRequestingCameraPermission()) {
                            ZoomSessionActivityImpl.this.clearCameraPermissionRequest();
                            ZoomSessionActivityImpl.this.completeSession(ZoomSessionStatus.CAMERA_PERMISSION_DENIED, null);
                        } else {
                            ZoomSessionActivityImpl.this.cancelSession(false);
                        }
                    }
                    return true;
                }
            });
        }
        // Each failure while building the screen is caught at the end and mapped to a status:
        // CameraException to CAMERA_INITIALIZATION_ISSUE, SdkException and any other Throwable to
        // UNKNOWN_INTERNAL_ERROR.
        try {
            ZoomTypefaces.primaryTypeface = ZoomSDK.currentCustomization.guidanceCustomization.subtextFont;
            ZoomTypefaces.secondaryTypeface = ZoomSDK.currentCustomization.guidanceCustomization.buttonFont;
            ZoomTypefaces.tertiaryTypeface = ZoomSDK.currentCustomization.guidanceCustomization.headerFont;
            ScreenUtils.initialize(this);

            // register drawables
            backgroundCover = (RelativeLayout)findViewById(R.id.backgroundCover);
            backgroundCover.setAlpha(0.0f);
            // A frame background colour of 0 means unset, so the dark outline shadow colour from
            // resources is used instead.
            if (ZoomSDK.currentCustomization.frameCustomization.backgroundColor == 0) {
                backgroundCover.setBackgroundColor(getResources().getColor(R.color.zoom_outline_shadow_dark));
            } else {
                backgroundCover.setBackgroundColor(ZoomSDK.currentCustomization.frameCustomization.backgroundColor);
            }
            backgroundColorView = findViewById(R.id.backgroundColor);
            ZoomThemeUtils.styleBackgroundColor((View)findViewById(R.id.backgroundColor));
            introLogo = (ImageView) findViewById(R.id.zoomIntroLogo);
            ZoomThemeUtils.styleIntroLogo(this, introLogo.getDrawable());

            // Prepared here, before FrameProcessor.getInstance is called further down.
            FrameProcessor.prepare();

            mainHandler = new Handler();
            // Resolve the guidance images, falling back to the app's resources and then the internal defaults
            int zoomBackgroundResource = ZoomThemeUtils.getIdealZoomImage(this);
            int zoomCameraPermissionsScreenResource = ZoomThemeUtils.getCameraPermissionsImage(this);
            int logoImage;
            if (ZoomSDK.currentCustomization.overlayCustomization.brandingImage != 0) {
                logoImage = ZoomSDK.currentCustomization.overlayCustomization.brandingImage;
            } else {
                logoImage = getResources().getIdentifier("zoom_your_app_logo", "drawable", getPackageName());
                if (logoImage == 0) {
                    logoImage = R.drawable.zoom_internal_your_app_logo;
                }
            }
            int customCancelButton;
            if (ZoomSDK.currentCustomization.cancelButtonCustomization.customImage != 0) {
                customCancelButton = ZoomSDK.currentCustomization.cancelButtonCustomization.customImage;
            } else {
                customCancelButton = getResources().getIdentifier("zoom_cancel", "drawable", getPackageName());
                if (customCancelButton == 0) {
                    customCancelButton = R.drawable.zoom_internal_cancel;
                }
            }
            // Any missing image ends the session with MISSING_GUIDANCE_IMAGES before the SDK
            // status or camera are touched; the cancel image only counts when the cancel button is
            // not DISABLED, and the ideal-position image only when the retry screen is enabled.
            boolean missingCommonGuidanceFiles = ZoomSDK.currentCustomization.cancelButtonCustomization.location != ZoomCancelButtonCustomization.ButtonLocation.DISABLED && customCancelButton == 0;
            boolean missingFaceSessionGuidanceFiles = ZoomSessionActivity.faceMapProcessor != null && (zoomCameraPermissionsScreenResource == 0 || logoImage == 0);
            boolean missingIdScanGuidanceFiles = ZoomSDK.currentCustomization.retryScreenEnabled && zoomBackgroundResource == 0;
            if (missingCommonGuidanceFiles || missingFaceSessionGuidanceFiles || missingIdScanGuidanceFiles) {
                dispatchStatus(ZoomSessionStatus.MISSING_GUIDANCE_IMAGES, null);
                return;
            }
            // The resolved IDs are written back into the shared customization, so later reads of
            // these fields in this class find a resolved drawable instead of 0.
            ZoomSDK.currentCustomization.guidanceCustomization.retryScreenIdealZoomImage = zoomBackgroundResource;
            ZoomSDK.currentCustomization.guidanceCustomization.cameraPermissionsScreenImage = zoomCameraPermissionsScreenResource;
            ZoomSDK.currentCustomization.overlayCustomization.brandingImage = logoImage;
            ZoomSDK.currentCustomization.cancelButtonCustomization.customImage = customCancelButton;
            if (ZoomSessionActivity.idScanProcessor != null) {
                // Same lookup order for the ID scan images; only the two torch images are
                // required, while the branding image may stay 0, in which case applyCustomization
                // hides it.
                int selectionScreenBrandingImage = (ZoomSDK.currentCustomization.idScanCustomization.selectionScreenBrandingImage != 0) ? ZoomSDK.currentCustomization.idScanCustomization.selectionScreenBrandingImage :
                        (getResources().getIdentifier("zoom_branding_logo_id_check", "drawable", getPackageName()) != 0)
                                ? getResources().getIdentifier("zoom_branding_logo_id_check", "drawable", getPackageName()) : getResources().getIdentifier("zoom_internal_branding_logo_id_check", "drawable", getPackageName());
                int zoomTurnOnTorchResource = (ZoomSDK.currentCustomization.idScanCustomization.activeTorchButtonImage != 0) ? ZoomSDK.currentCustomization.idScanCustomization.activeTorchButtonImage :
                        (getResources().getIdentifier("zoom_active_torch", "drawable", getPackageName()) != 0)
                                ? getResources().getIdentifier("zoom_active_torch", "drawable", getPackageName()) : getResources().getIdentifier("zoom_internal_active_torch", "drawable", getPackageName());
                int zoomTurnOffTorchResource = (ZoomSDK.currentCustomization.idScanCustomization.inactiveTorchButtonImage != 0) ? ZoomSDK.currentCustomization.idScanCustomization.inactiveTorchButtonImage :
                        (getResources().getIdentifier("zoom_inactive_torch", "drawable", getPackageName()) != 0)
                                ? getResources().getIdentifier("zoom_inactive_torch", "drawable", getPackageName()) : getResources().getIdentifier("zoom_internal_inactive_torch", "drawable", getPackageName());
                if (zoomTurnOnTorchResource == 0
                        || zoomTurnOffTorchResource == 0) {
                    dispatchStatus(ZoomSessionStatus.MISSING_GUIDANCE_IMAGES, null);
                    return;
                }
                ZoomSDK.currentCustomization.idScanCustomization.selectionScreenBrandingImage = selectionScreenBrandingImage;
                ZoomSDK.currentCustomization.idScanCustomization.activeTorchButtonImage = zoomTurnOnTorchResource;
                ZoomSDK.currentCustomization.idScanCustomization.inactiveTorchButtonImage = zoomTurnOffTorchResource;
            }

            // verify the SDK has been successfully initialized, show error if not
            ZoomSDKStatus state = ZoomSDK.getStatus(ZoomSessionActivityImpl.this);
            if (state != ZoomSDKStatus.INITIALIZED) {
                switch (state) {
                    case INVALID_DEVICE_LICENSE_KEY_IDENTIFIER:
                        dispatchStatus(ZoomSessionStatus.NON_PRODUCTION_MODE_LICENSE_INVALID, null);
                        return;
                    case NETWORK_ISSUES:
                        dispatchStatus(ZoomSessionStatus.NON_PRODUCTION_MODE_NETWORK_REQUIRED, null);
                        return;
                    case GRACE_PERIOD_EXCEEDED:
                        dispatchStatus(ZoomSessionStatus.GRACE_PERIOD_EXCEEDED, null);
                        return;
                    case DEVICE_LOCKED_OUT:
                        dispatchStatus(ZoomSessionStatus.LOCKED_OUT, null);
                        return;
                    case ENCRYPTION_KEY_INVALID:
                        dispatchStatus(ZoomSessionStatus.ENCRYPTION_KEY_INVALID, null);
                        return;
                    case DEVICE_IN_LANDSCAPE_MODE:
                        dispatchStatus(ZoomSessionStatus.LANDSCAPE_MODE_NOT_ALLOWED, null);
                        return;
                    case DEVICE_IN_REVERSE_PORTRAIT_MODE:
                        dispatchStatus(ZoomSessionStatus.REVERSE_PORTRAIT_NOT_ALLOWED, null);
                        return;
                    default:
                        Log.i("ZoomSDK", "Couldn't start session with status: " + state.name());
                        dispatchStatus(ZoomSessionStatus.UNKNOWN_INTERNAL_ERROR, null);
                        return;
                }
            }

            // setup logo image and hide zoom frames
            brandingLogoBottom = (ImageView)findViewById(R.id.brandingLogoBottom);
            subZoomFrame.setAlpha(0.0f);
            if (ZoomSDK.currentCustomization.overlayCustomization.brandingImage != 0 && ZoomSDK.currentCustomization.overlayCustomization.showBrandingImage) {
                brandingLogoBottom.setImageDrawable(ContextCompat.getDrawable(this, ZoomSDK.currentCustomization.overlayCustomization.brandingImage));
                brandingLogoBottom.setVisibility(View.VISIBLE);
                // On large and extra large screens, where the screen size bits are at least
                // SCREENLAYOUT_SIZE_LARGE, the logo is capped at 50 dp high and pinned 20 dp from
                // the top of its container.
                if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
                    brandingLogoContainer.setWeightSum(1.0f);
                    brandingLogoBottom.setMaxHeight((int) DimensionUtils.dpToPx(50));
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) brandingLogoBottom.getLayoutParams();
                    layoutParams.topMargin = (int) DimensionUtils.dpToPx(20);
                    layoutParams.gravity = Gravity.TOP;
                    brandingLogoBottom.setLayoutParams(layoutParams);
                    brandingLogoBottom.requestLayout();
                    brandingLogoContainer.requestLayout();
                }
            }
            overlayBackgroundView = findViewById(R.id.overlayBackgroundView);
            overlayBackgroundView.setAlpha(0.0f);
            ZoomThemeUtils.styleOverlayBackground(overlayBackgroundView);

            frameProcessor = FrameProcessor.getInstance(this);

            // Start camera initialization
            CameraPreview.preload(this);

            // set default sizeRatio
            ZoomCustomization customization = ZoomSDK.currentCustomization;
            // A sizeRatio of -1 means unset. Worked example with a 1080 x 2160 px screen, density
            // 3, aspect ratio 2.0, a 72 px status bar and a 144 px navigation bar: the start ratio
            // is 0.88 since the aspect is not below 1.4, the 950.4 px width is under the 1020 px
            // cap, and the 2.0 x 950.4 = 1900.8 px height exceeds the available 2160 - 90 - 10 -
            // 144 - 72 = 1844 px, so sizeRatio becomes 1844 / (2.0 x 1080) = 0.854.
            if (Float.compare(customization.frameCustomization.sizeRatio, -1f) == 0) {
                ZoomFrameCustomization frameCustomization = customization.frameCustomization;
                DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
                float screenWidth = displayMetrics.widthPixels;
                float screenHeight = displayMetrics.heightPixels;
                float defaultSizeRatio = 0.88f;
                if (ScreenUtils.getScreenAspectRatio() < 1.4) {
                    defaultSizeRatio = 0.94f;
                }
                float zoomWidth = screenWidth * defaultSizeRatio;
                // Never wider than 340dp
                float maxZoomWidth = displayMetrics.density * 340.0f;
                // When capped, the ratio is recomputed so that ratio times screen width equals the
                // capped width, e.g. 1020 / 1440 = 0.708 on a 1440 px wide screen at density 3.
                if (zoomWidth > maxZoomWidth) {
                    defaultSizeRatio = maxZoomWidth / screenWidth;
                    zoomWidth = maxZoomWidth;
                }
                // Bar heights come from the system dimen resources; a resource that is not found
                // counts as 0 px.
                int resourceId1 = Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android");
                int statusBarHeight = resourceId1 > 0 ? Resources.getSystem().getDimensionPixelSize(resourceId1) : 0;
                int resourceId2 = Resources.getSystem().getIdentifier("navigation_bar_height", "dimen", "android");
                int navBarHeight = resourceId2 > 0 ? Resources.getSystem().getDimensionPixelSize(resourceId2) : 0;
                float zoomHeight = ScreenUtils.getScreenAspectRatio() * zoomWidth;
                float availableHeight = screenHeight - displayMetrics.density * 10.0f * 3.0f - 10.0f - navBarHeight - statusBarHeight;
                // If there's not enough room, make it as big as possible while keeping proportion
                frameCustomization.sizeRatio = zoomHeight > availableHeight ? availableHeight / (ScreenUtils.getScreenAspectRatio() * screenWidth) : defaultSizeRatio;
            }

            // -1 marks the top margin as unset; the default 10 is later added as raw pixels to the
            // frame's top offset.
            if (customization.frameCustomization.topMargin == -1) {
                customization.frameCustomization.topMargin = 10;
            }
            if (customization.feedbackCustomization.topMargin == -1) {
                customization.feedbackCustomization.topMargin = -1;
            }
            // An unset radial offset defaults to the progress stroke width plus the progress
            // spacing.
            if (customization.ovalCustomization.progressRadialOffset == -1) {
                customization.ovalCustomization.progressRadialOffset = ZoomThemeUtils.getProgressStrokeWidth() + ZoomThemeUtils.getProgressSpacing();
            }

            ZoomSDK.currentCustomization = customization;

            // apply custom ID scan design
            if (ZoomSessionActivity.idScanProcessor != null) {
                // The ID scan screens are styled only when an ID scan processor is registered to
                // follow the face session.
                applyCustomization();
            }

            // launch flow
            Analytics.trackSessionStart(ZoomSessionActivityImpl.this, UiEvent.SESSION_STARTED, networkCheck);
            // PreSessionTask goes onto AsyncTask.SERIAL_EXECUTOR, which runs one task at a time in
            // submission order; the cancel paths queue their dispatches on the same executor, so
            // they run after it.
            PreSessionTask postTask = new PreSessionTask();
            new RunnableTaskA(postTask).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

            // resize circles and frames depending on size ratio
            int frameStrokeWidthPixels = (int)(DimensionUtils.dpToPx(ZoomThemeUtils.getBorderWidth()) * ZoomSDK.currentCustomization.frameCustomization.sizeRatio);
            // Holds frameCustomization.topMargin; it is used below as the top offset of both the
            // outer container and the border cover.
            int ovalDiameterPixels = ZoomSDK.currentCustomization.frameCustomization.topMargin;
            // The frame is resized only for ratios below 1; at 1 or above the layout's own sizes
            // stay and scaledWidth and scaledHeight remain 0.
            if (ZoomSDK.currentCustomization.frameCustomization.sizeRatio < 1) {
                float croppedBorderRatio = CameraPreview.getPreviewAspectRatio(this);
                int screenWidthPixels = Resources.getSystem().getDisplayMetrics().widthPixels;
                // Height follows the camera preview's aspect ratio rather than the screen's.
                // Example: width 1080 px, preview ratio 1.777 and sizeRatio 0.85 give a 918 x 1631
                // px container with (1080 - 918) / 2 = 81 px side margins to centre it.
                int zoomHeightPixels = (int)((double)Resources.getSystem().getDisplayMetrics().widthPixels * croppedBorderRatio);
                float sizeRatio = ZoomSDK.currentCustomization.frameCustomization.sizeRatio;
                float zoomWidthPixels = screenWidthPixels;
                // Apply sizeRatio to image size
                scaledWidth = sizeRatio * zoomWidthPixels;
                scaledHeight = zoomHeightPixels * sizeRatio;
                RelativeLayout.LayoutParams imageSizeLayout = new RelativeLayout.LayoutParams((int)(scaledWidth), (int)(scaledHeight));
                imageSizeLayout.setMargins((int)(zoomWidthPixels - scaledWidth) / 2, frameStrokeWidthPixels / 2 + ovalDiameterPixels, (int)(zoomWidthPixels - scaledWidth) / 2, 0);
                outerContainer.setLayoutParams(imageSizeLayout);
                // use scaledWidth & height to set the border cover
                RelativeLayout.LayoutParams scaledLayout = new RelativeLayout.LayoutParams((int)scaledWidth + frameStrokeWidthPixels, (int)scaledHeight + frameStrokeWidthPixels);
                scaledLayout.setMargins((int)(zoomWidthPixels - (scaledWidth + (float)frameStrokeWidthPixels)) / 2, ovalDiameterPixels, (int)(zoomWidthPixels - (scaledWidth + (float)frameStrokeWidthPixels)) / 2, 0);
                borderCover.setLayoutParams(scaledLayout);
                RelativeLayout parentLayout = (RelativeLayout)zoomFrameShadowView.getParent();
                parentLayout.setLayoutParams(scaledLayout);
                // Positioning of camera preview must match the outer container dimensions
                RelativeLayout.LayoutParams imageSizeMargin = new RelativeLayout.LayoutParams((int)(scaledWidth), (int)(scaledHeight));
                imageSizeMargin.setMargins(0, 0, 0, 0);
                cameraContainer.setLayoutParams(imageSizeMargin);
                idScanCameraContainer.setLayoutParams(imageSizeMargin);
                RelativeLayout.LayoutParams overlayLayout = new RelativeLayout.LayoutParams((int)(scaledWidth), (int)(scaledHeight));
                overlayLayout.setMargins(0, 0, 0, 0);
                // signupContainer, which hosts every fragment, gets the same size so fragment
                // overlays line up with the camera area.
                signupContainer.setLayoutParams(overlayLayout);
                // Scale the corner rounding radius with the screen and the size ratio
                GradientDrawable zoomBackground = new GradientDrawable();
                // -1 means the default radius of 20.
                float cornerSizePixels = ZoomSDK.currentCustomization.frameCustomization.cornerRadius == -1 ? 20 : ZoomSDK.currentCustomization.frameCustomization.cornerRadius;
                float cornerSizeZoomBox = ScreenUtils.getScreenAspectRatio() / (16f / 9f);
                // The radius grows with screen width relative to 340 dp and with aspect ratio
                // relative to 16:9, then scales with sizeRatio; e.g. radius 20 on a 16:9 screen
                // 1080 px wide where 340 dp is 1020 px gives round(20 x 1.059) = 21 dp, which
                // dpToPx converts before the 0.85 ratio is applied.
                float cornerSizeZoomBoxAdjusted = DimensionUtils.dpToPx(Math.round(cornerSizePixels * (Resources.getSystem().getDisplayMetrics().widthPixels / DimensionUtils.dpToPx(340) * cornerSizeZoomBox))) * sizeRatio;
                try {
                    // Rounded corners are kept only for a legacy camera with no ID scan processor;
                    // every other case uses square corners, and an exception while checking leaves
                    // the computed radius.
                    if (!CameraPreview.isLegacyCamera(this) || ZoomSessionActivity.idScanProcessor != null) {
                        cornerSizeZoomBoxAdjusted = 0f;
                    }
                } catch (Exception e) {
                    ErrorReporter.reportThrowable(e);
                }
                zoomBackground.setCornerRadius(cornerSizeZoomBoxAdjusted);
                int zoomBorderColor = ZoomThemeUtils.resolveColor(this, ZoomSDK.currentCustomization.frameCustomization.borderColor);
                zoomBackground.setStroke(frameStrokeWidthPixels, zoomBorderColor);
                outerContainer.setBackground(zoomBackground);
                borderCover.setBackground(zoomBackground);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Clipping the container to its background outline rounds the camera preview's
                    // corners too; the shadow view gets the same shape plus an elevation, but does
                    // not clip.
                    outerContainer.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
                    outerContainer.setClipToOutline(true);
                    GradientDrawable zoomShadowBackground = new GradientDrawable();
                    zoomShadowBackground.setCornerRadius(cornerSizeZoomBoxAdjusted);
                    zoomShadowBackground.setStroke(frameStrokeWidthPixels, zoomBorderColor);
                    // In lighting mode -1 is passed as the colour instead of the guidance
                    // background colours.
                    zoomShadowBackground.setColor(ZoomThemeUtils.resolveColor(this, !ZoomSDK.lightingModeActive ? ZoomSDK.currentCustomization.guidanceCustomization.backgroundColors : -1));
                    zoomFrameShadowView.setBackground(zoomShadowBackground);
                    zoomFrameShadowView.setElevation(DimensionUtils.dpToPx(ZoomSDK.currentCustomization.frameCustomization.elevation));
                    zoomFrameShadowView.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
                    zoomFrameShadowView.setClipToOutline(false);
                    zoomFrameShadowView.requestLayout();
                }
            }
            // Without permission no camera is created here; onRequestPermissionsResult creates it
            // after the user grants access.
            if (getCameraPermissionStatus() == HostActivity.Code.GRANTED) {
                startCameraPreview();
            }
            startSession();
            // legacyCamera is read after the session has started; a failure is only printed and
            // the flag stays false.
            try {
                legacyCamera = CameraPreview.isLegacyCamera(this);
            } catch (CameraException e) {
                e.printStackTrace();
            }
        } catch (CameraException e) {
            ErrorReporter.reportThrowable(e);
            Log.e("ZoomSDK", "Camera error: " + e.getMessage());
            dispatchStatus(ZoomSessionStatus.CAMERA_INITIALIZATION_ISSUE, null);
        } catch (SdkException e) {
            ErrorReporter.reportThrowable(e);
            Log.e("ZoomSDK", "Unknown error: " + e.getMessage());
            dispatchStatus(ZoomSessionStatus.UNKNOWN_INTERNAL_ERROR, null);
        } catch (Throwable e) {
            ErrorReporter.reportThrowable(e);
            dispatchStatus(ZoomSessionStatus.UNKNOWN_INTERNAL_ERROR, null);
        }
    }

    // This method should be synchronized
    @Override
    public synchronized void onWindowFocusChanged(boolean hasFocus) {
        // if we lose focus, cancel
        if (!hasFocus) {
            // In ID scan mode any focus loss counts as a context switch. In the face session a
            // camera permission dialog also takes focus, so focus loss is ignored while a request
            // is pending and while the Activity is finishing.
            if (idScanMode) {
                cancelFromReadyScreen();
                return;
            }
            if (!isRequestingCameraPermission() && !isFinishing()) {
                cancelFromReadyScreen();
            }
        }
    }

    // This method should be synchronized
    @Override
    protected synchronized void onPause() {
        super.onPause();
        // If we're finishing, release the camera before anything else runs
        if (isFinishing()) {
            // postAtFrontOfQueue makes the camera release the next message mainHandler handles,
            // ahead of anything already posted.
            mainHandler.postAtFrontOfQueue(new Runnable() {
                @Override
                public void run() {
                    ZoomSessionActivityImpl.this.releaseCamera();
                }
            });
            return;
        }
        // A pause caused by the permission dialog is ignored; any other pause ends the session as
        // a context switch.
        if (!isRequestingCameraPermission()) {
            cancelFromReadyScreen();
        }
    }

    // This method should be synchronized
    @Override
    protected synchronized void onStop() {
        super.onStop();
        stopCameraPreview(true); // in case it's still running and we're stopping the Activity
        releaseCamera();
    }

    // This method should be synchronized
    @Override
    protected synchronized void onResume() {
        super.onResume();
    }

    // In case any resources have not yet been cleaned up, close them now.
    // This method should be synchronized
    @Override
    protected synchronized void onDestroy() {
        super.onDestroy();
        // Cancels any pending ID scan timeout so it cannot complete a destroyed session.
        if (noInteractionHandler != null) {
            noInteractionHandler.removeCallbacksAndMessages(null);
            noInteractionHandler = null;
        }
        // Lighting mode is a static flag, so it is reset here and the next session does not start
        // in it.
        ZoomSDK.lightingModeActive = false;
        // The phase recorded in phoenixState decides which SessionState call is made, each with
        // true.
        if (phoenixState == PhoenixProcessingState.PRE_SESSION_STARTED) {
            SessionState.a(true);
        } else if (phoenixState == PhoenixProcessingState.ZOOM_SESSION_STARTED) {
            SessionState.e(true);
        }
        phoenixState = PhoenixProcessingState.NOT_STARTED;
        // Clean up ID Scan resources
        if (ZoomSessionActivity.idScanProcessor != null) {
            // The torch is switched off when an ID scan processor is still registered at this
            // point.
            if (cameraController != null) {
                cameraController.setTorch(false);
            }
            flashOn = false;
        }
        // Drops every callback and message still queued on mainHandler.
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }

        // Subtle animation to bring screen brightness down to normal levels
        if (brightnessAnimator != null && ZoomSDK.currentCustomization.lowLightModeEnabled && getScreenBrightness() != savedBrightness) {
            fastAnimation = true;
            animateScreenBrightness(getScreenBrightness(), savedBrightness, 0);
            // Remove the animation updates after 0.8 seconds
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (brightnessAnimator != null) {
                        brightnessAnimator.cancel();
                        brightnessAnimator.removeAllUpdateListeners();
                    }
                }
            }, 800);
        }
        releaseCamera();
        retryFragment = null;
    }

    // This method should be synchronized
    private synchronized void releaseCamera() {
        // Releases and nulls the controller; a repeated call finds null and does nothing.
        if (cameraController != null) {
            cameraController.release();
            cameraController = null;
        }
    }

    public void enableLightingMode() {
        // Acts only when low-light mode is enabled in the customization or lighting mode is
        // already on; it turns the static lightingModeActive flag on and re-themes the screen on
        // the UI thread through ThemeColorRunnable.
        if (ZoomSDK.currentCustomization.lowLightModeEnabled || ZoomSDK.lightingModeActive) {
            ZoomSDK.lightingModeActive = true;
            SessionState.r("fnkey_ZOOMSDK_LIGHTINGMODE", 0);
            SessionState.j();
            runOnUiThread(new ThemeColorRunnable(this));
        }
    }

    // brightenScreen()
    // Fades the screen brightness up to 0.8.
    private boolean brightnessFading = false;
    private float savedBrightness = 0f;
    final void brightenScreen() {
        // Clearing lightingActive stops the back-and-forth cycle, and brightnessFading makes the
        // end listener stop after this single run to 0.8.
        lightingActive = false;
        brightnessFading = true;
        animateScreenBrightness(getScreenBrightness(), 0.8f, 0);
    }

    // cancelBrightnessAnimation()
    // Immediately stops the animation.
    final void cancelBrightnessAnimation() {
        // Resets both lighting flags so a later showFaceFragment can start the cycle again; update
        // listeners are removed after cancel().
        lightingActive = false;
        lightingComplete = false;
        if (brightnessAnimator != null) {
            brightnessAnimator.cancel();
            brightnessAnimator.removeAllUpdateListeners();
        }
    }

    private boolean fastAnimation = false;
    private void animateScreenBrightness(final float from, final float to, int delay) {
        // One run lasts 750 ms when fastAnimation is set and 1500 ms otherwise; delay is the start
        // delay in milliseconds.
        int speed = fastAnimation ? 750 : 1500;
        if (brightnessAnimator != null) {
            brightnessAnimator.cancel();
            brightnessAnimator.removeAllUpdateListeners();
        }
        brightnessAnimator = ValueAnimator.ofFloat(from, to);
        brightnessAnimator.setDuration(speed);
        brightnessAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator updatedAnimation) {
                // Each frame writes the animated value into the window's screenBrightness, which
                // overrides the system brightness for this window only.
                WindowManager.LayoutParams layout = getWindow().getAttributes();
                Float currentValue = (Float)updatedAnimation.getAnimatedValue();
                layout.screenBrightness = currentValue.floatValue();
                getWindow().setAttributes(layout);
            }
        });
        brightnessAnimator.setInterpolator(new LinearInterpolator());
        brightnessAnimator.setStartDelay(delay);
        brightnessAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // A one-shot run, either a fade or the fast restore, clears both flags and stops
                // here, so the next animation starts from a clean state.
                if (brightnessFading || fastAnimation) {
                    brightnessFading = false;
                    fastAnimation = false;
                    return;
                }
                // Cycle back and forth between brightest and dimmest brightness
                if (lightingActive && SessionState.getStatus() == FaceResult.ZOOM_CLOSE && !lightingComplete && to == 0.8f) {
                    lightingComplete = true;
                    animateScreenBrightness(0.5f, 0.8f, 1000);
                } else {
                    if (lightingActive) {
                        animateScreenBrightness(to, from, 1000);
                    }
                }
            }
        });
        brightnessAnimator.start();
    }

    // getScreenBrightness()
    // Returns a float value representing the screen brightness, ranging from 0.0f to 1.0f
    private float getScreenBrightness() {
        // Returns the window override when one is set.
        float curBrightnessValue = getWindow().getAttributes().screenBrightness;
        // A negative value means the window follows the system brightness, so read it from Settings.System
        if (curBrightnessValue < 0) {
            try {
                int brightness;
                // In manual mode the 0 to 255 system value is scaled to 0 to 1, e.g. 204 gives
                // 0.8. In automatic mode the screen_auto_brightness_adj setting is returned as it
                // is, falling back to the manual value when that setting is missing.
                if (Settings.System.getInt(getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS_MODE) !=
                        Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                    brightness = Settings.System.getInt(getContentResolver(),
                            Settings.System.SCREEN_BRIGHTNESS);
                } else {
                    try {
                        return Settings.System.getFloat(getContentResolver(),
                                "screen_auto_brightness_adj");
                    } catch (Settings.SettingNotFoundException e) {
                        brightness = Settings.System.getInt(getContentResolver(),
                                Settings.System.SCREEN_BRIGHTNESS);
                    }
                }
                return brightness / 255.0f;
            } catch (Settings.SettingNotFoundException e) {
                // Just default to 0.5f
                curBrightnessValue = 0.5f;
            }
        }
        return curBrightnessValue;
    }

    // Accessor for the ZoomSessionFragment object
    final ZoomSessionFragment getRetryFragment() {
        return retryFragment;
    }

    // This method should be synchronized
    private synchronized void startSession() {
        HostActivity.Code cameraGranted = getCameraPermissionStatus();
        // Without a pre-enrollment screen and with camera access, the session starts straight
        // away, behind the version warning when that applies; otherwise the pre-enrollment
        // fragment is shown and receives the permission status as an ordinal under
        // PERMISSIONS_STATUS.
        if (!ZoomSDK.currentCustomization.showPreEnrollmentScreen && cameraGranted == HostActivity.Code.GRANTED) {
            if (EncryptedConfigStore.isVersionWarningEnabled() && EncryptedConfigStore.isEnabled(this)
                    && !getPackageName().contains("com.example.demoapp")) {
                VersionWarningFragment frag = new VersionWarningFragment();
                getFragmentManager().beginTransaction().setCustomAnimations(R.animator.zoom_no_delay_fade_in, 0)
                        .replace(containerId, frag, "VersionWarningZoom").commit();
            } else {
                showFaceFragment();
            }
        } else {
            SessionState.d();
            if (ZoomSDK.currentCustomization.lowLightModeEnabled) {
                // The user's brightness is saved so onDestroy can animate back to it. Example: a
                // saved 0.9 fades once to 0.6, as brightnessFading stops the listener after one
                // run, while a saved 0.7 is left alone.
                savedBrightness = getScreenBrightness();
                // If the screen is already somewhat dim, don't dim it further
                if (savedBrightness > 0.70000005f) {
                    brightnessFading = true;
                    animateScreenBrightness(savedBrightness, 0.6f, 0);
                }
            }
            if (cameraGranted == HostActivity.Code.GRANTED) {
                // With permission granted the controller must already exist from onCreate; if it
                // does not, the session ends with UNKNOWN_INTERNAL_ERROR before any fragment is
                // added.
                if (cameraController == null) {
                    ErrorReporter.reportThrowable(new Throwable("Zoom started when camera has been cleaned up or never initialized"));
                    dispatchStatus(ZoomSessionStatus.UNKNOWN_INTERNAL_ERROR, null);
                    return;
                }
                cameraController.startPreview();
            }
            PreEnrollFragment enrollFragment = new PreEnrollFragment();
            Bundle args = new Bundle();
            args.putInt("PERMISSIONS_STATUS", cameraGranted.ordinal());
            enrollFragment.setArguments(args);
            preEnrollFragment = enrollFragment;
            getFragmentManager().beginTransaction()
                    .replace(containerId, preEnrollFragment, "PRE_ENROLL")
                    .commit();
        }
        // Start in invisible state
        cameraContainer.setVisibility(View.GONE);
        cameraContainer.setAlpha(0.0f);
        zoomFrameShadowView.setAlpha(0.0f);
        overlayBackgroundView.setAlpha(0.0f);
        signupContainer.setAlpha(0.0f);
        outerContainer.setAlpha(0.0f);
        borderCover.setAlpha(0.0f);
        // Delay showing the content
        final Handler h = new Handler(Looper.getMainLooper());
        h.postDelayed(new DelayedShowRunnable(this, h), 400);
    }

    // This method should be synchronized
    final synchronized void showFaceFragment() {
        // If the application is closing or needs to close, show nothing
        if (isSessionEnding()) {
            return;
        }
        // When a pre-enrollment screen was used, the frame processor is resumed before the preview
        // starts.
        if (frameProcessor != null && ZoomSDK.currentCustomization.showPreEnrollmentScreen) {
            frameProcessor.resume();
        }
        // The camera controller must exist; without it the session ends with
        // UNKNOWN_INTERNAL_ERROR.
        if (cameraController == null) {
            ErrorReporter.reportThrowable(new Throwable("Zoom started when camera has been cleaned up or never initialized"));
            dispatchStatus(ZoomSessionStatus.UNKNOWN_INTERNAL_ERROR, null);
            return;
        }
        cameraController.startPreview();
        // Brighten the screen for the face scan
        if (ZoomSDK.lightingModeActive && !lightingActive) {
            lightingActive = true;
            brightnessFading = false;
            fastAnimation = false;
            animateScreenBrightness(0.8f, 1.0f, 0);
        }
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        Handler h = new Handler();
        // Three cases: a pre-enrollment screen is replaced by retryFragment and removed 800 ms
        // later, a zoomFragment screen is replaced and removed the same way, and with neither the
        // session fragment fades in. retryFragment must already be set by startCameraPreview or
        // onRetryRequested.
        if (preEnrollFragment != null) {
            fragmentTransaction.replace(containerId, retryFragment, "Zoom")
                    .commit();
            if (ZoomSDK.currentCustomization.showPreEnrollmentScreen) {
                // Fade away oval circle view
                OvalView ovalView = preEnrollFragment.ovalView;
                ovalView.postDelayed(new FadeOutAnimation(ovalView), 800);
            }
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isSessionEnding()) {
                        return;
                    }
                    // commitAllowingStateLoss is used because this runs 800 ms later, possibly
                    // after the Activity state was saved; the removal is skipped once the session
                    // is ending.
                    getFragmentManager().beginTransaction().setCustomAnimations(0, R.anim.zoom_fade_out).remove(preEnrollFragment).commitAllowingStateLoss();
                    preEnrollFragment = null;
                }
            }, 800);
            return;
        }
        if (zoomFragment != null) {
            fragmentTransaction.replace(containerId, retryFragment, "Zoom")
                    .commit();
            if (zoomFragment != null && !isFinishing()) {
                if (ZoomSDK.currentCustomization.showPreEnrollmentScreen) {
                    // Fade away oval circle view
                    OvalView ovalView = zoomFragment.ovalView;
                    ovalView.postDelayed(new FadeOutAnimation(ovalView), 800);
                }
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Skipped while the session is ending; otherwise the fragment leaves with
                        // the fade-out animation.
                        if ((zoomFragment != null) && (isSessionEnding())) {
                            return;
                        }
                        getFragmentManager().beginTransaction().setCustomAnimations(0, R.anim.zoom_fade_out).remove(zoomFragment).commitAllowingStateLoss();
                    }
                }, 800);
                return;
            }
        } else {
            fragmentTransaction.setCustomAnimations(R.animator.zoom_no_delay_fade_in, 0)
                    .replace(containerId, retryFragment, "Zoom")
                    .commit();
        }
    }

    // This method should be synchronized
    @Override
    final synchronized void cancelFromReadyScreen() {
        stopCameraPreview(false);
        // In ID scan mode the face status already in sessionResult is kept and only the ID status
        // becomes CONTEXT_SWITCH.
        if (idScanMode) {
            dispatchStatus(sessionResult.getStatus(), ZoomIDScanStatus.CONTEXT_SWITCH);
        } else {
            // Once the session fragment has started, it handles the context switch first and the
            // dispatch waits on the serial executor behind earlier queued tasks.
            if (waitingForFragment) {
                if (retryFragment != null) {
                    retryFragment.handleContextSwitch();
                }
                Runnable cancelRunnable = new Runnable() {
                    @Override
                    public void run() {
                        dispatchStatus(ZoomSessionStatus.CONTEXT_SWITCH, null);
                    }
                };
                new RunnableTaskA(cancelRunnable).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            } else {
                dispatchStatus(ZoomSessionStatus.CONTEXT_SWITCH, null);
            }
        }
    }

    // Camera permissions were denied
    @Override
    final void onCameraPermissionDenied() {
        // Goes straight to completeSession rather than through dispatchStatus, so it returns early
        // while sessionFinishing is set.
        completeSession(ZoomSessionStatus.CAMERA_PERMISSION_DENIED, null);
    }

    // This method should be synchronized
    @Override
    final synchronized void endSession(boolean success, ZoomFaceBiometricMetrics result) {
        // Metrics are stored first so any result built afterwards, including the upload's, carries
        // them.
        biometricMetrics = result;
        try {
            if (success) {
                WindowFlags.release(this);
                // Both flags are set so completeSession ignores calls while FaceMapUploadTask
                // works; the task's onTaskFinished clears sessionFinishing again.
                sessionFinished = true;
                sessionFinishing = true;
                if (ZoomSessionActivity.faceMapProcessor != null) {
                    // Display results view
                    resultsFragment = ResultFragment.newInstance(false);
                    // Delay fading out the previous view
                    new Handler().postDelayed(new ResultsDelayedRunnable(this, retryFragment), 400);
                }
                // With a face processor registered, the results screen is scheduled 400 ms ahead
                // through ResultsDelayedRunnable; the upload task runs on the thread pool executor
                // in either case.
                new FaceMapUploadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                // Animate the failure status
                if (!WindowFlags.isExitAnimationDisabled(this)) {
                    ZoomExitAnimationStyle zoomExitAnimationType = ZoomSDK.currentCustomization.exitAnimationStyle;
                    switch (zoomExitAnimationType) {
                        case CIRCLE_FADE:
                            try {
                                // CIRCLE_FADE only animates on a legacy camera: a circular reveal
                                // shrinks from the full width to half of it around the centre,
                                // e.g. 900 to 450 px over 600 ms, while the layout fades out and
                                // is scaled towards half size.
                                if (CameraPreview.isLegacyCamera(this)) {
                                    borderCover.setVisibility(View.INVISIBLE);
                                    RelativeLayout layout = (RelativeLayout) findViewById(R.id.outerContainer);
                                    int x = layout.getMeasuredWidth() / 2;
                                    int y = layout.getMeasuredHeight() / 2;
                                    int startRadius = layout.getWidth();
                                    int endRadius = layout.getWidth() / 2;
                                    Animator anim = ViewAnimationUtils.createCircularReveal(layout, x, y, startRadius, endRadius);
                                    anim.setDuration(600L);
                                    anim.start();
                                    layout.animate()
                                            .scaleX(0.5f)
                                            .scaleY(0.5f)
                                            .setDuration(1000)
                                            .setStartDelay(500)
                                            .start();
                                    layout.animate()
                                            .alpha(0f)
                                            .setDuration(600)
                                            .setStartDelay(0)
                                            .start();
                                    retryFragment.showExitAnimation(false);
                                }
                            } catch (Exception e) {
                                ErrorReporter.reportThrowable(e);
                            }
                            break;
                        case RIPPLE_OUT:
                            // RIPPLE_OUT fades the background cover in over 600 ms, and
                            // RippleOutListener receives the end of that fade.
                            borderCover.setVisibility(View.INVISIBLE);
                            backgroundCover.animate()
                                    .alpha(1f)
                                    .setDuration(600)
                                    .setStartDelay(0)
                                    .setInterpolator(new DecelerateInterpolator())
                                    .setListener(new RippleOutListener(ZoomSessionActivityImpl.this, this));
                            retryFragment.showExitAnimation(false);
                            break;
                        case RIPPLE_IN:
                            borderCover.setVisibility(View.INVISIBLE);
                            try {
                                if (!CameraPreview.isLegacyCamera(this)) {
                                    // On a non-legacy camera the camera container first shrinks to
                                    // 90% of the scaled frame, e.g. 918 x 1631 to 826 x 1467 px;
                                    // then the outer container scales to 0.9 and fades out
                                    // together over 800 ms.
                                    float pixelsToReduceHeightAndWidth = 0.90f;
                                    float newWidth = scaledWidth * pixelsToReduceHeightAndWidth;
                                    float newHeight = scaledHeight * pixelsToReduceHeightAndWidth;
                                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) newWidth, (int) newHeight);
                                    layoutParams.setMargins(cameraContainer.getLeft(), cameraContainer.getTop(), cameraContainer.getRight(), cameraContainer.getBottom());
                                    cameraContainer.setLayoutParams(layoutParams);
                                }
                            } catch (Exception e) {
                                ErrorReporter.reportThrowable(e);
                            }
                            ObjectAnimator scaleDown_ScaleX = ObjectAnimator.ofFloat(outerContainer, View.SCALE_X, outerContainer.getScaleX(), 0.90f);
                            ObjectAnimator scaleDown_SclaleY = ObjectAnimator.ofFloat(outerContainer, View.SCALE_Y, outerContainer.getScaleY(), 0.90f);
                            ObjectAnimator scaleDown_Alpha = ObjectAnimator.ofFloat(outerContainer, View.ALPHA, 1f, 0f);
                            AnimatorSet animatorSet = new AnimatorSet();
                            animatorSet.setDuration(800);
                            animatorSet.setInterpolator(new DecelerateInterpolator());
                            animatorSet.playTogether(scaleDown_ScaleX, scaleDown_SclaleY, scaleDown_Alpha);
                            animatorSet.start();
                            retryFragment.showExitAnimation(false);
                            break;
                        default:
                            break;
                    }
                }
                finishWithStatus(ZoomSessionStatus.SESSION_UNSUCCESSFUL);
            }
        } catch (Throwable throwable) {
            // Any failure on either path ends the session with UNKNOWN_INTERNAL_ERROR.
            ErrorReporter.reportThrowable(throwable);
            finishWithStatus(ZoomSessionStatus.UNKNOWN_INTERNAL_ERROR);
        }
        sessionAttemptCount++;
    }

    // This method should be synchronized
    @Override
    final synchronized void onLandscapeNotAllowed() {
        stopCameraPreview(false);
        // In ID scan mode the face status is kept and the landscape problem becomes the ID status.
        if (idScanMode) {
            dispatchStatus(sessionResult.getStatus(), ZoomIDScanStatus.LANDSCAPE_MODE_NOT_ALLOWED);
        } else {
            dispatchStatus(ZoomSessionStatus.LANDSCAPE_MODE_NOT_ALLOWED, null);
        }
    }

    // This method should be synchronized
    private synchronized void finishWithStatus(ZoomSessionStatus status) {
        dispatchStatus(status, null);
    }

    // This method should be synchronized
    final synchronized void completeSession(ZoomSessionStatus status, ZoomIDScanStatus idScanStatus) {
        // Ignored while the FaceMap upload is running; dispatchStatus clears this flag first, so
        // only direct callers are held back here.
        if (sessionFinishing) {
            return;
        }
        // Each registered processor is called only when its sent flag is clear, and the flag is
        // set right away; the method still goes on below and finishes the Activity in the same
        // call.
        if (ZoomSessionActivity.faceMapProcessor != null && !faceResultSent) {
            sessionResult = new ZoomSessionResult(status, biometricMetrics);
            faceResultSent = true;
            ZoomSessionActivity.faceMapProcessor.processZoomSessionResultWhileZoomWaits(sessionResult, new FaceMapResultCallback());
        }
        if (ZoomSessionActivity.idScanProcessor != null && !idScanResultSent) {
            idScanResult = new ZoomIDScanResult(idScanStatus, idType, null);
            idScanResultSent = true;
            ZoomSessionActivity.idScanProcessor.processZoomIDScanResultWhileZoomWaits(idScanResult, new IdScanResultCallback());
        }
        sessionFinished = true;
        // Only return the result once
        if (finishHandled) {
            return;
        }
        Intent returnIntent = new Intent();
        try {
            // The preview and the fragment's processing are stopped before the status is recorded.
            stopCameraPreview(false);
            if (retryFragment != null) {
                retryFragment.stopProcessing();
            }
            // The status is recorded and mapped to analytics: success to SUCCESS; timeout, context
            // switch and orientation problems to INTERRUPTED; user cancel, unsuccessful and
            // permission denial to CANCELLED; any other status is not tracked.
            AppConstants.recordSessionStatus(status, ZoomSessionActivityImpl.this);
            // Additional Analytics bookkeeping
            switch (status) {
                case SESSION_COMPLETED_SUCCESSFULLY: {
                    Analytics.trackSessionEnd(ZoomSessionActivityImpl.this, UiEvent.SUCCESS);
                    break;
                }
                case TIMEOUT: {
                    Analytics.trackSessionEnd(ZoomSessionActivityImpl.this, UiEvent.INTERRUPTED);
                    break;
                }
                case CONTEXT_SWITCH: {
                    Analytics.trackSessionEnd(ZoomSessionActivityImpl.this, UiEvent.INTERRUPTED);
                    break;
                }
                case USER_CANCELLED: {
                    Analytics.trackSessionEnd(ZoomSessionActivityImpl.this, UiEvent.CANCELLED);
                    break;
                }
                case SESSION_UNSUCCESSFUL: {
                    Analytics.trackSessionEnd(ZoomSessionActivityImpl.this, UiEvent.CANCELLED);
                    break;
                }
                case CAMERA_PERMISSION_DENIED: {
                    Analytics.trackSessionEnd(ZoomSessionActivityImpl.this, UiEvent.CANCELLED);
                    break;
                }
                case LANDSCAPE_MODE_NOT_ALLOWED: {
                    Analytics.trackSessionEnd(ZoomSessionActivityImpl.this, UiEvent.INTERRUPTED);
                    break;
                }
                case REVERSE_PORTRAIT_NOT_ALLOWED: {
                    Analytics.trackSessionEnd(ZoomSessionActivityImpl.this, UiEvent.INTERRUPTED);
                    break;
                }
                default:
                    break;
            }
            // Build the result and return the values as a bundle
            ZoomSessionResult result = new ZoomSessionResult(status, biometricMetrics);
            // A fresh result carries the attempt count and the FrameProcessor session id; the ID
            // scan result is added, and the camera released, only when an ID scan processor is
            // registered.
            result.setCountOfZoomSessionsPerformed(sessionAttemptCount);
            result.setSessionId(FrameProcessor.sessionId);
            returnIntent.putExtra("zoomsdk.signup.sessionResult", result);
            if (ZoomSessionActivity.idScanProcessor != null) {
                releaseCamera();
                returnIntent.putExtra("zoomsdk.signup.idScanResult", idScanResult);
            }
            sessionResult = result;
        } catch (Throwable throwable) {
            ErrorReporter.reportThrowable(throwable);
        }
        // The static processors are cleared so a recreated instance stops in onCreate; finish()
        // follows even when building the result failed, with whatever extras were already set.
        ZoomSessionActivity.faceMapProcessor = null;
        ZoomSessionActivity.idScanProcessor = null;
        setResult(RESULT_OK, returnIntent);
        finish();
        finishHandled = true;
        boolean usingCustomCamera;
        try {
            // The default fade-out applies only to a legacy camera in a face-only completion,
            // where no ID status was given.
            usingCustomCamera = CameraPreview.isLegacyCamera(this) && idScanStatus == null;
        } catch (Exception e) {
            ErrorReporter.reportThrowable(e);
            usingCustomCamera = false;
        }
        // Without a configured exit animation, fade out when the camera allows it
        if (status == ZoomSessionStatus.SESSION_UNSUCCESSFUL) {
            // An exit animation ID of -1 means unset. Example: SESSION_UNSUCCESSFUL with -1 on a
            // legacy camera and no ID status uses zoom_fade_out, and on other cameras no
            // animation. overridePendingTransition right after finish() sets the exit transition;
            // every other status gets none.
            int id = ZoomSDK.currentCustomization.exitAnimationUnsuccessResourceID;
            id = id != -1 ? id : usingCustomCamera ? R.anim.zoom_fade_out : 0;
            overridePendingTransition(0, id);
        } else if (status == ZoomSessionStatus.SESSION_COMPLETED_SUCCESSFULLY) {
            int id = ZoomSDK.currentCustomization.exitAnimationSuccessResourceID;
            id = id != -1 ? id : usingCustomCamera ? R.anim.zoom_fade_out : 0;
            overridePendingTransition(0, id);
        } else {
            overridePendingTransition(0, 0);
        }
    }

    @Override
    final void onTimeout() {
        // A timeout goes through dispatchStatus with TIMEOUT.
        finishWithStatus(ZoomSessionStatus.TIMEOUT);
    }

    @Override
    final void onSessionStarted() {
        waitingForFragment = true;
        // shouldDecrementCount decides whether this session counts, and configChecked keeps the
        // decrement to one per Activity.
        if (ScreenUtils.shouldDecrementCount() && !configChecked) {
            EncryptedConfigStore.decrementCount(this);
            configChecked = true;
        }
    }

    @Override
    final void onUnknownError() {
        dispatchStatus(ZoomSessionStatus.UNKNOWN_INTERNAL_ERROR, null);
    }

    @Override
    final void onCameraError(String message) {
        // Null or empty messages are not logged.
        if (message != null && !message.isEmpty()) {
            Log.e("ZoomSDK", message);
        }
        // In ID scan mode completeSession is called directly with CAMERA_ERROR, bypassing
        // dispatchStatus.
        if (idScanMode) {
            completeSession(sessionResult.getStatus(), ZoomIDScanStatus.CAMERA_ERROR);
        } else {
            dispatchStatus(ZoomSessionStatus.CAMERA_INITIALIZATION_ISSUE, null);
        }
    }

    @Override
    final void onVersionWarningDismissed() {
        // The face screen is requested immediately, and the warning fragment is removed 500 ms
        // later if it is still found by its tag.
        new Handler().postDelayed(new Runnable() {
            // Wait a moment, then remove the element
            @Override
            public void run() {
                VersionWarningFragment frag = (VersionWarningFragment)getFragmentManager().findFragmentByTag("VersionWarningZoom");
                if (frag != null) {
                    getFragmentManager().beginTransaction().remove(frag).commit();
                }
            }
        }, 500);
        showFaceFragment();
    }

    @Override
    final void onRetryRequested() {
        // A new session fragment with a null reason replaces the old one, and waitingForFragment
        // stays false until that fragment reports onSessionStarted.
        ZoomSessionFragment frag = new ZoomSessionFragment();
        Bundle bundle = new Bundle();
        bundle.putString("reason", null);
        frag.setArguments(bundle);
        retryFragment = frag;
        waitingForFragment = false;
        showFaceFragment();
    }

    // This method should be synchronized
    @Override
    final synchronized void onUserCancel(boolean automatic) {
        // An automatic cancel is reported as TIMEOUT, a user one as USER_CANCELLED.
        if (automatic) {
            dispatchStatus(ZoomSessionStatus.TIMEOUT, null);
        } else {
            dispatchStatus(ZoomSessionStatus.USER_CANCELLED, null);
        }
    }

    // This method should be synchronized
    @Override
    public synchronized void onSucceeded() {
        // In ID scan mode both the face part and the ID part are reported as successful.
        if (idScanMode) {
            completeSession(ZoomSessionStatus.SESSION_COMPLETED_SUCCESSFULLY, ZoomIDScanStatus.SUCCESS);
        } else {
            completeSession(ZoomSessionStatus.SESSION_COMPLETED_SUCCESSFULLY, null);
        }
    }

    // This method should be synchronized
    @Override
    public synchronized void onBackPressed() {
        // if the session is already finished, ignore
        if (isSessionEnding()) {
            return;
        }
        // Back during a permission request counts as a denial; otherwise it is a cancel via the
        // hardware button.
        if (isRequestingCameraPermission()) {
            clearCameraPermissionRequest();
            completeSession(ZoomSessionStatus.CAMERA_PERMISSION_DENIED, null);
        } else {
            cancelSession(true);
        }
    }

    // This method should be synchronized
    @Override
    final synchronized void cancelSession(boolean canceledByOS) {
        // The preview is stopped first, which pauses frame processing before any status is sent.
        stopCameraPreview(false);
        if (mainHandler != null) {
            mainHandler.removeCallbacks(null);
        }
        // In ID scan mode the face status already earned is kept and the ID part becomes
        // USER_CANCELED; in the face session the status tells whether the hardware back button
        // caused it. Either way, once the session fragment has started it handles the cancel first
        // and the dispatch is queued on the serial executor.
        if (idScanMode) {
            final ZoomIDScanStatus idScanStatus = ZoomIDScanStatus.USER_CANCELED;
            if (waitingForFragment) {
                if (retryFragment != null) {
                    retryFragment.handleCancel();
                }
                Runnable cancelRunnable = new Runnable() {
                    @Override
                    public void run() {
                        dispatchStatus(sessionResult.getStatus(), idScanStatus);
                    }
                };
                new RunnableTaskA(cancelRunnable).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            } else {
                dispatchStatus(sessionResult.getStatus(), idScanStatus);
            }
        } else {
            // Cleanly stop everything before we get into any animations
            final ZoomSessionStatus status = canceledByOS ? ZoomSessionStatus.USER_CANCELLED_VIA_HARDWARE_BUTTON : ZoomSessionStatus.USER_CANCELLED;
            if (waitingForFragment) {
                if (retryFragment != null) {
                    retryFragment.handleCancel();
                }
                Runnable cancelRunnable = new Runnable() {
                    @Override
                    public void run() {
                        dispatchStatus(status, null);
                    }
                };
                new RunnableTaskA(cancelRunnable).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            } else {
                dispatchStatus(status, null);
            }
        }
    }

    final void cancelFromClickableReadyScreen() {
        // Same deferred pattern as cancelSession, reporting
        // USER_CANCELLED_VIA_CLICKABLE_READY_SCREEN_SUBTEXT.
        stopCameraPreview(false);
        if (mainHandler != null) {
            mainHandler.removeCallbacks(null);
        }
        if (waitingForFragment) {
            if (retryFragment != null) {
                retryFragment.handleCancel();
            }
            Runnable cancelRunnable = new Runnable() {
                @Override
                public void run() {
                    dispatchStatus(ZoomSessionStatus.USER_CANCELLED_VIA_CLICKABLE_READY_SCREEN_SUBTEXT, null);
                }
            };
            new RunnableTaskA(cancelRunnable).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            return;
        }
        this.dispatchStatus(ZoomSessionStatus.USER_CANCELLED_VIA_CLICKABLE_READY_SCREEN_SUBTEXT, null);
    }

    @Override
    final void startFaceSessionIfSupported() {
        // Show the version warning when it applies, otherwise go straight to the face session
        boolean isEnabled = EncryptedConfigStore.isVersionWarningEnabled();
        boolean isIncorrectPackageName = !getPackageName().contains("com.example.demoapp");
        boolean isIncorrectClient = EncryptedConfigStore.isEnabled(this);
        if (isEnabled && isIncorrectClient && isIncorrectPackageName) {
            VersionWarningFragment frag = new VersionWarningFragment();
            getFragmentManager().beginTransaction().setCustomAnimations(R.animator.zoom_no_delay_fade_in, 0).replace(containerId, frag, "VersionWarningZoom").commit();
        } else {
            showFaceFragment();
        }
    }

    // This method should be synchronized
    @Override
    public synchronized void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The pending request is cleared for any request code, before the result is examined.
        clearCameraPermissionRequest();
        if (requestCode == 0) { // requestCode for camera permissions
            try {
                // A cameraPermissionsShown flag in private preferences records that the prompt was
                // answered.
                SharedPreferences sp = getSharedPreferences("zoom.sdk.settings", Context.MODE_PRIVATE);
                SharedPreferences.Editor spe = sp.edit();
                spe.putBoolean("cameraPermissionsShown", true);
                spe.apply();
                // Access counts as granted only with exactly one result equal to
                // PERMISSION_GRANTED; anything else, including an empty array from an interrupted
                // request, ends the session with CAMERA_PERMISSION_DENIED.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startCameraPreview();
                    if (cameraController != null) {
                        if (ZoomSDK.currentCustomization.showPreEnrollmentScreen) {
                            cameraController.startPreview();
                        }
                    }
                    // preEnrollFragment is expected to be set, since startSession adds it whenever
                    // permission was not granted; an exception here becomes
                    // UNKNOWN_INTERNAL_ERROR.
                    preEnrollFragment.onCameraPermissionGranted();
                    return;
                }
                dispatchStatus(ZoomSessionStatus.CAMERA_PERMISSION_DENIED, null);
            } catch (Exception e) {
                ErrorReporter.reportThrowable(e);
                dispatchStatus(ZoomSessionStatus.UNKNOWN_INTERNAL_ERROR, null);
            }
        }
    }

    // This method should be synchronized
    private synchronized void startCameraPreview() throws CameraException {
        // Creates a fresh session fragment and a camera bound to cameraContainer with the false
        // flag; handleNextStep calls the same factory with true for the ID scan container.
        ZoomSessionFragment frag = new ZoomSessionFragment();
        Bundle b = new Bundle();
        b.putString("reason", null);
        frag.setArguments(b);
        retryFragment = frag;
        cameraController = CameraPreview.create(cameraContainer, this, false);
        cameraController.setFrameProcessor(this.frameProcessor);
    }

    // This method should be synchronized
    private synchronized void dispatchStatus(ZoomSessionStatus status, ZoomIDScanStatus idScanStatus) {
        // Clearing sessionFinishing first lets every dispatch get past completeSession's first
        // check, even during a FaceMap upload.
        sessionFinishing = false;
        // When a result is already under way, the sent flag of the affected processor is cleared
        // so it receives the new status; e.g. a cancel after a successful upload hands the face
        // processor a second result carrying the cancel status.
        if (isSessionEnding()) {
            // Allow the result to be sent again
            if (idScanStatus == null) {
                faceResultSent = false;
                this.completeSession(status, null);
            } else {
                idScanResultSent = false;
                this.completeSession(status, idScanStatus);
            }
        } else if (!idScanMode) {
            // Mark the session finished immediately
            sessionFinished = true;
            sessionFinishing = false;
            this.completeSession(status, idScanStatus);
        } else {
            this.completeSession(status, idScanStatus);
        }
    }

    private void stopCameraPreview(boolean destroyResources) {
        // Only the frame processor is touched under the lock. With destroyResources false it is
        // paused and a maximum-priority thread later calls this method again with true, which
        // destroys it; with true it is destroyed at once. When the processor is already null
        // nothing happens and no thread starts.
        boolean shouldStopPreview = false;
        synchronized (this) {
            if (frameProcessor != null) {
                frameProcessor.pause();
                if (!destroyResources) {
                    shouldStopPreview = true;
                } else {
                    FrameProcessor.destroy();
                    frameProcessor = null;
                }
            }
        }
        // Stopping runs on its own thread, outside the lock
        if (shouldStopPreview) {
            Thread stopThread = new Thread(new ActivityWeakRunnable(this));
            stopThread.setPriority(Thread.MAX_PRIORITY);
            stopThread.start();
        }
    }

    // This method should be synchronized
    private synchronized void handleNextStep(ZoomIDScanNextStep nextStep) {
        // if we don't have an ID scan processor, return with result
        if (ZoomSessionActivity.idScanProcessor == null) {
            completeSession(sessionResult.getStatus(), null);
            return;
        }
        if (nextStep == ZoomIDScanNextStep.SKIP) {
            dispatchStatus(sessionResult.getStatus(), ZoomIDScanStatus.SKIPPED);
            return;
        }
        // The face result is rebuilt with the latest metrics, ID scan mode begins and
        // sessionFinished is cleared so isSessionEnding turns false again; SELECT_ID_CARD and
        // SELECT_PASSPORT preselect the type, any other step leaves it NOT_SELECTED.
        sessionResult = new ZoomSessionResult(sessionResult.getStatus(), biometricMetrics);
        idScanMode = true;
        sessionFinished = false;
        idType = nextStep == ZoomIDScanNextStep.SELECT_ID_CARD ? ZoomIDType.ID_CARD :
                nextStep == ZoomIDScanNextStep.SELECT_PASSPORT ? ZoomIDType.PASSPORT :
                        ZoomIDType.NOT_SELECTED;
        // restart camera
        if (cameraController == null) {
            ErrorReporter.reportThrowable(new Throwable("ID Scan started when camera has been cleaned up"));
            dispatchStatus(sessionResult.getStatus(), ZoomIDScanStatus.CAMERA_ERROR);
        } else {
            // The face preview fades over 300 ms while the camera is released at once and a new
            // one is created in the ID scan container with the true flag; a creation error reports
            // CAMERA_ERROR, yet the touch listener and timers below are still set up.
            View pv = cameraController.getPreviewView();
            cameraContainer.animate().alpha(0.0f).setDuration(300);
            pv.animate().alpha(0.0f).setDuration(300).setListener(new ViewFadeListener(pv));
            releaseCamera();
            try {
                cameraController = CameraPreview.create(idScanCameraContainer, this, true);
            } catch (CameraException cameraException) {
                ErrorReporter.reportThrowable(cameraException);
                Log.e("ZoomSDK", "Camera exception: " + cameraException.getMessage());
                dispatchStatus(sessionResult.getStatus(), ZoomIDScanStatus.CAMERA_ERROR);
            }
            idScanCameraContainer.setOnTouchListener(new IdScanTouchListener(this));
        }
        noInteractionHandler = new Handler();
        // The timeout is clamped to 60 to 180 s, e.g. 30 gives 60 s, 120 stays 120 s and 300 gives
        // 180 s.
        noInteractionHandler.postDelayed(new ActivityCallbackRunnable(this), Math.min(Math.max(ZoomSDK.currentCustomization.sessionTimerCustomization.idScanNoInteractionTimeout, 60), 180) * 1000);
        // fadeIn is true only for SELECTION_SCREEN.
        final boolean fadeIn = (nextStep == ZoomIDScanNextStep.SELECTION_SCREEN);
        this.runOnUiThread(new FadeInRunnable(this, fadeIn));
        // fade out results view if open
        if (resultsFragment != null) {
            // The results screen is removed on its own Activity's UI thread, and only while it is
            // still attached to one.
            final ResultFragment fr = resultsFragment;
            RemoveFragmentTask removeResults = new RemoveFragmentTask(this, resultsFragment);
            Activity a = fr.getActivity();
            if (a != null) {
                a.runOnUiThread(new ResultFragmentStep(fr, fr, removeResults));
            }
        }
    }

    final void resetIdScanTimeout() {
        // Restarts the no-interaction timer with the same 60 to 180 s clamp; when it fires the
        // session completes directly with TIMED_OUT and the face status kept.
        if (noInteractionHandler != null) {
            noInteractionHandler.removeCallbacksAndMessages(null);
            noInteractionHandler = null;
        }
        noInteractionHandler = new Handler();
        noInteractionHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                completeSession(sessionResult.getStatus(), ZoomIDScanStatus.TIMED_OUT);
            }
        }, Math.min(Math.max(ZoomSDK.currentCustomization.sessionTimerCustomization.idScanNoInteractionTimeout, 60), 180) * 1000);
    }

    /* showIdScanInstructions(ZoomIDType idScanSelectionValue)
           Switches from the selection screen to the capture screen and positions the instructions around the frame.
           ARGS:
               idScanSelectionValue = the type of document they are attempting to scan
    */
    private void showIdScanInstructions(ZoomIDType idScanSelectionValue) {
        // Set proper instructions text
        idScanCaptureInstructionsText.setText(idScanSelectionValue == ZoomIDType.ID_CARD ?
            R.string.zoom_idscan_capture_id_card_front_instruction_message
            : R.string.zoom_idscan_capture_passport_instruction_message);
        // Anything other than ID_CARD gets the passport text; the frame view takes idType, which
        // callers set before calling.
        idCaptureFrameView.setIDType(idType);
        flashButton.setImageResource(ZoomThemeUtils.getInactiveTorchButtonImage());
        // Hide selection screen and enable capture page
        idScanTypeLayout.setVisibility(View.GONE);
        idScanInterfaceLayout.setVisibility(View.VISIBLE);
        idScanCaptureInstructionsText.setVisibility(View.VISIBLE);
        // Start capturing frames
        capturingIdImage = true;
        // Shift instructions based on current size ratio and scaling for multiple devices
        float arScale = ScreenUtils.getScreenAspectRatio() / (16f / 9f);
        // Scale factor shared by the ID screens: screen width relative to 340 dp, times aspect
        // ratio relative to 16:9; e.g. 1080 px where 340 dp is 1020 px on a 2.0 aspect screen
        // gives 1.059 x 1.125 = 1.191.
        float idScanScale = Resources.getSystem().getDisplayMetrics().widthPixels / DimensionUtils.dpToPx(340) * arScale;
        float sizeRatio = ZoomSDK.currentCustomization.frameCustomization.sizeRatio;
        // Place the instructions above the frame
        RelativeLayout instructionsLayout = (RelativeLayout) findViewById(R.id.idScanInstructionsContainer);
        RelativeLayout.LayoutParams instructionsLayoutParams = (RelativeLayout.LayoutParams) instructionsLayout.getLayoutParams();
        // Positions depend on getFrameRect and the measured height, so the frame and the container
        // must already be laid out; the instructions end a scaled 20 dp gap above the frame.
        instructionsLayoutParams.topMargin = (int) (idCaptureFrameView.getFrameRect().top - instructionsLayout.getHeight() - DimensionUtils.dpToPx(20) * idScanScale * sizeRatio);
        instructionsLayout.setLayoutParams(instructionsLayoutParams);
        // Give the tap to focus background a margin from the frame
        RelativeLayout focusLayout = (RelativeLayout) findViewById(R.id.focusMessageContainer);
        RelativeLayout.LayoutParams focusLayoutParams = (RelativeLayout.LayoutParams) focusLayout.getLayoutParams();
        focusLayoutParams.topMargin = (int) (idCaptureFrameView.getFrameRect().bottom + DimensionUtils.dpToPx(20) * idScanScale * sizeRatio); // Position it below the frame
        focusLayout.setLayoutParams(focusLayoutParams);
        // Adjust the height of the cropped frame to the ID card ratio
        RelativeLayout croppedFrame = (RelativeLayout) findViewById(R.id.idScanCroppedFrame);
        RelativeLayout.LayoutParams cropFrameParams = (RelativeLayout.LayoutParams) croppedFrame.getLayoutParams();
        // The cropped frame keeps a width-to-height ratio of 1.59, e.g. 900 px wide gives 566 px
        // high.
        cropFrameParams.height = (int) (croppedFrame.getWidth() / 1.59);
        croppedFrame.setLayoutParams(cropFrameParams);
    }

    // The user picked the type of document to scan
    public void onIDScanTypePressed(View view) {
        // disable buttons
        passportButton.setEnabled(false);
        // Both choice buttons are disabled so a second tap cannot change the choice; any view
        // other than photoIdButton selects PASSPORT.
        photoIdButton.setEnabled(false);
        resetIdScanTimeout();
        if (view.getId() == R.id.photoIdButton) {
            idType = ZoomIDType.ID_CARD;
        } else {
            idType = ZoomIDType.PASSPORT;
        }
        showIdScanInstructions(idType);
    }

    // When the user taps take photo while in ID scan mode
    public void onTakeIDPicture(View view) {
        resetIdScanTimeout();
        // Frame sampling stops before the shutter, so the saved frames are the last ones before
        // the tap.
        capturingIdImage = false;
        runOnUiThread(new TakePictureRunnable(this));
        // Set up frames to be saved
        if (captureSide == Code.FRONT) {
            // Only the side being shot is reset: its image list is replaced and its frames become
            // a copy of recentFrames, which holds at most two.
            frontScanImages = new ArrayList<>();
            frontFrames.clear();
            frontFrames.addAll(recentFrames);
        } else {
            backScanImages = new ArrayList<>();
            backFrames.clear();
            backFrames.addAll(recentFrames);
        }
        CaptureFrameListener listener = new CaptureFrameListener(this);
        // The picture arrives asynchronously in CaptureFrameListener.onPictureTaken.
        cameraController.takePicture(listener);
    }

    /**
     * Handles the captured picture and doubles as the Runnable that re-enables the review buttons
     * on the UI thread.
     */
    final class CaptureFrameListener implements CameraPreview.PictureCallback, Runnable {
        private ZoomSessionActivityImpl activity;

        CaptureFrameListener(ZoomSessionActivityImpl a) {
            activity = a;
        }

        @Override
        public void onPictureTaken(byte[] idImageBytes, int rotation) {
            // Rotation and bytes are stored for the upload before the review image is built.
            activity.rotation = rotation;
            activity.setReviewMode(true);
            if (activity.captureSide == Code.FRONT) {
                activity.frontIdImage = idImageBytes;
            } else {
                activity.backIdImage = idImageBytes;
            }
            // Decode a subsampled copy of the image for the review screen
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Two-pass decode: the first pass reads only the dimensions, the second decodes with
            // an inSampleSize computed against the camera picture size, then the bitmap is rotated
            // by the reported angle with filtering.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(idImageBytes, 0, idImageBytes.length, options);
            // Calculate inSampleSize
            options.inSampleSize = DimensionUtils.calculateInSampleSize(options, CameraPreview.getPictureSize().width, CameraPreview.getPictureSize().height);
            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeByteArray(idImageBytes, 0, idImageBytes.length, options);
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // Show the captured image
            activity.reviewImageView.setImageBitmap(scaledBitmap);
            // Accept and retake are enabled only after the review image is in place.
            activity.runOnUiThread(this);
        }

        @Override
        public void run() {
            activity.acceptPictureButton.setEnabled(true);
            activity.retakePictureButton.setEnabled(true);
        }
    }

    /*setReviewMode(boolean reviewMode)
        reviewMode = true -> going into review mode, set the buttons and texts accordingly
        reviewMode = false -> going out of review mode
    */
    private void setReviewMode(final boolean reviewMode) {
        // Text is chosen before the UI work: the front shows the passport or ID card front
        // message, the back the back message. onAcceptPicture switches to BACK only for ID cards,
        // so the passport text is needed for the front alone.
        if (captureSide == Code.FRONT) {
            if (idType == ZoomIDType.PASSPORT) {
                idScanReviewInstructionsText.setText(R.string.zoom_idscan_review_passport_instruction_message);
            } else {
                idScanReviewInstructionsText.setText(R.string.zoom_idscan_review_id_card_front_instruction_message);
            }
        } else if (captureSide == Code.BACK) {
            idScanReviewInstructionsText.setText(R.string.zoom_idscan_review_id_card_back_instruction_message);
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Review and capture controls exclude each other: entering review hides the
                // shutter, capture instructions and focus hint and shows the captured image with
                // accept and retake, and leaving review does the opposite, while the frame outline
                // fades out or back in.
                int mainButtonVisibility = reviewMode ? View.INVISIBLE : View.VISIBLE;
                int reviewButtonVisibility = reviewMode ? View.VISIBLE : View.INVISIBLE;
                if (reviewMode) {
                    idCaptureFrameView.postDelayed(new FadeOutTask(idCaptureFrameView), 0);
                } else {
                    idCaptureFrameView.postDelayed(new FadeInTask(idCaptureFrameView), 0);
                }
                reviewButtonsContainer.setVisibility(reviewButtonVisibility);
                reviewImageView.setVisibility(reviewButtonVisibility);
                idScanReviewInstructionsText.setVisibility(reviewButtonVisibility);
                takePictureButton.setVisibility(mainButtonVisibility);
                idScanCaptureInstructionsText.setVisibility(mainButtonVisibility);
                tapToFocusMessageText.setVisibility(mainButtonVisibility);
            }
        });
    }

    /* onFlashButtonPressed(View view)
           view = the torch button being tapped, disabled for a second
           Toggles the flash torch
    */
    public void onFlashButtonPressed(View view) {
        // The button is disabled for 1 s so rapid taps cannot toggle the torch repeatedly.
        view.setEnabled(false);
        view.postDelayed(new EnableViewRunnable(view), 1000);
        flashOn = !flashOn;
        int drawable;
        if (flashOn) {
            // When low-light mode is active and defines a non-zero active torch image, that image
            // is used; otherwise the regular one.
            drawable = ZoomSDK.isLowLightModeActive() && ZoomSDK.lowLightCustomization.idScanCustomization.activeTorchButtonImage != 0 ?
                    ZoomSDK.lowLightCustomization.idScanCustomization.activeTorchButtonImage : ZoomSDK.currentCustomization.idScanCustomization.activeTorchButtonImage;
            flashButton.setImageResource(drawable);
        } else {
            flashButton.setImageResource(ZoomThemeUtils.getInactiveTorchButtonImage());
        }
        cameraController.setTorch(flashOn);
    }

    /*onRetakePicture(View view)
     view = the retake image button being tapped (disabled)
     Re-enables the camera preview once the review image is discarded
    */
    public void onRetakePicture(View view) {
        // Capturing resumes and the preview restarts; the shutter is re-enabled while accept and
        // retake stay disabled until the next picture. The instructions follow the document type
        // first, then the side.
        capturingIdImage = true;
        cameraController.startPreview();
        resetIdScanTimeout();
        setReviewMode(false);
        retakePictureButton.setEnabled(false);
        acceptPictureButton.setEnabled(false);
        takePictureButton.setEnabled(true);
        if (idType == ZoomIDType.PASSPORT) {
            idScanCaptureInstructionsText.setText(R.string.zoom_idscan_capture_passport_instruction_message);
        } else if (captureSide == Code.FRONT) {
            idScanCaptureInstructionsText.setText(R.string.zoom_idscan_capture_id_card_front_instruction_message);
        } else if (captureSide == Code.BACK) {
            idScanCaptureInstructionsText.setText(R.string.zoom_idscan_capture_id_card_back_instruction_message);
        }
    }

    /*onAcceptPicture(View view)
          view = the accept button being tapped (disabled)
          If we are still on the front of an ID card, moves on to capturing the back
          Otherwise, submits all images gathered so far
     */
    public void onAcceptPicture(View view) {
        acceptPictureButton.setEnabled(false);
        retakePictureButton.setEnabled(false);
        // The front of an ID card leads to the back unless the retry mode asks for the front only;
        // every other case submits. Examples: an ID card takes two accepts, a passport submits on
        // the first, and an ID card in a FRONT retry submits after the front.
        if (captureSide == Code.FRONT && idType == ZoomIDType.ID_CARD && idScanRetryMode != ZoomIDScanRetryMode.FRONT) {
            capturingIdImage = true;
            cameraController.startPreview();
            resetIdScanTimeout();
            idScanCaptureInstructionsText.setText(R.string.zoom_idscan_capture_id_card_back_instruction_message);
            setReviewMode(false);
            captureSide = Code.BACK;
            takePictureButton.setEnabled(true);
            return;
        }

        // The torch goes off and the torch and cancel buttons are disabled for the upload, and the
        // no-interaction timer is dropped.
        cameraController.setTorch(false);
        flashButton.setImageResource(ZoomThemeUtils.getInactiveTorchButtonImage());
        flashButton.setEnabled(false);
        idScanCancelButton.setEnabled(false);
        if (noInteractionHandler != null) {
            noInteractionHandler.removeCallbacksAndMessages(null);
            noInteractionHandler = null;
        }
        idScanLayout.animate().alpha(0).setDuration(700L).setStartDelay(0).setInterpolator(new LinearInterpolator()).start();
        // Any earlier results fragment is removed in its own transaction before a fresh ID variant
        // is added over the fading ID layout.
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        if (resultsFragment != null) {
            getFragmentManager().beginTransaction().remove(resultsFragment).commitAllowingStateLoss();
            resultsFragment = null;
        }
        resultsFragment = ResultFragment.newInstance(true);
        fragmentTransaction.setCustomAnimations(R.animator.zoom_no_delay_fade_in, 0).add(containerId, resultsFragment, "Results").commit();
        new IdScanUploadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Each task gets its own random UUID, used both as the metrics session id and inside the
     * encoded request.
     */
    final class IdScanUploadTask extends AsyncTaskBase {
        private ZoomIDScanMetrics metrics;
        private ZoomSessionActivityImpl activity;
        private String sessionUuid = UUID.randomUUID().toString();
        private ArrayList<String> imageNames = new ArrayList<>();

        IdScanUploadTask() {
            super(null);
            activity = ZoomSessionActivityImpl.this;
        }

        @Override
        final void doWork() {
            // Front images start with the accepted picture, then the saved preview frames
            // converted to bitmaps, all with the same rotation; back images are built only for ID
            // cards.
            metrics = new ZoomIDScanMetrics();
            metrics.setSessionId(sessionUuid);
            // Add selected frames
            Bitmap selectedFront = DimensionUtils.rotateBitmap(BitmapFactory.decodeByteArray(activity.frontIdImage, 0, activity.frontIdImage.length), activity.rotation);
            activity.frontScanImages.add(SerializableBitmap.fromBitmap(selectedFront));
            for (FrameProcessor.Frame f : activity.frontFrames) {
                Bitmap frame = DimensionUtils.rotateBitmap(DimensionUtils.frameToBitmap(f.data, f.width, f.height), activity.rotation);
                activity.frontScanImages.add(SerializableBitmap.fromBitmap(frame));
            }
            if (activity.idType == ZoomIDType.ID_CARD) {
                Bitmap selectedBack = DimensionUtils.rotateBitmap(BitmapFactory.decodeByteArray(activity.backIdImage, 0, activity.backIdImage.length), activity.rotation);
                activity.backScanImages.add(SerializableBitmap.fromBitmap(selectedBack));
                for (FrameProcessor.Frame f : activity.backFrames) {
                    Bitmap frame = DimensionUtils.rotateBitmap(DimensionUtils.frameToBitmap(f.data, f.width, f.height), activity.rotation);
                    activity.backScanImages.add(SerializableBitmap.fromBitmap(frame));
                }
            }
            // On a retry, reuse the images of the side that was not retaken
            if (activity.retryingId) {
                // On a retry the side not retaken is taken from the previous result's metrics: a
                // FRONT retry keeps the old back images and a BACK retry the old front ones.
                if (activity.idScanRetryMode == ZoomIDScanRetryMode.FRONT) {
                    activity.backScanImages = activity.idScanResult.getIDScanMetrics().getBackImageHolders();
                } else if (activity.idScanRetryMode == ZoomIDScanRetryMode.BACK) {
                    activity.frontScanImages = activity.idScanResult.getIDScanMetrics().getFrontImageHolders();
                }
            }
            // Add the images into the metrics
            metrics.setFrontImageHolders(activity.frontScanImages);
            metrics.setBackImageHolders(activity.backScanImages);
            // Generate one image name per front image
            for (int i = 0; i < activity.frontScanImages.size(); i++) {
                imageNames.add(UUID.randomUUID().toString());
            }
            String deviceId = AppConstants.getDeviceId();
            byte[] idCropHolder = SessionState.encodeRequest(activity.frontScanImages, imageNames, new ArrayList<SerializableBitmap>(), new ArrayList<String>(), deviceId, sessionUuid);
            byte[] n = EncryptionHelper.encrypt(idCropHolder);
            metrics.setIDScan(n);
        }

        @Override
        protected final void onTaskFinished() {
            // An IdImageProcessor is constructed only when the session client is available and the
            // result cache is enabled.
            if (SessionClient.isAvailable(activity) && SessionResultCache.isEnabled()) {
                new IdImageProcessor(activity, activity.frontIdImage, activity.backIdImage, activity.frontFrames, activity.backFrames, activity.retryingId, activity.idScanRetryMode, activity.idType, sessionUuid, imageNames, activity.rotation);
            }
            // The ID result is marked as sent so completeSession does not hand a second one to the
            // processor; its callback decides what happens next.
            activity.idScanResult = new ZoomIDScanResult(ZoomIDScanStatus.SUCCESS, activity.idType, metrics);
            activity.idScanResultSent = true;
            ZoomSessionActivity.idScanProcessor.processZoomIDScanResultWhileZoomWaits(activity.idScanResult, activity.new IdScanResultCallback());
        }
    }

    /**
     * Tracks which processing phase is running so onDestroy can report an interrupted one.
     */
    protected enum PhoenixProcessingState {
        NOT_STARTED,
        PRE_SESSION_STARTED,
        ZOOM_SESSION_STARTED;
    }

    /**
     * Builds the FaceMap and audit trail after a successful face session, then hands the result to
     * the face processor or completes the session.
     */
    final class FaceMapUploadTask extends AsyncTaskBase {

        private byte[] faceMap;
        private byte[][] secondaryBlobs;
        private byte[][] keyBlobs;
        private ArrayList<SerializableBitmap> auditTrail;
        private ZoomSessionActivityImpl activity;

        FaceMapUploadTask() {
            super(null);
            activity = ZoomSessionActivityImpl.this;
        }

        @Override
        final void doWork() {
            // Save FaceMap
            try {
                // A failed encryption is only logged; faceMap stays null and is still set on the
                // metrics later.
                faceMap = EncryptionHelper.encrypt(SessionState.l());
                activity.biometricMetrics.setFaceMap(faceMap);
            } catch (Exception x) {
                DimensionUtils.logError(x.getMessage());
            }
            // Save AuditTrail
            if (ScreenUtils.isAuditTrailEnabled() && activity.waitingForFragment && activity.biometricMetrics != null) {
                keyBlobs = SessionState.getKeyBlobs();
                secondaryBlobs = SessionState.getSecondaryBlobs();
                activity.biometricMetrics.setAuditTrailCompressed(keyBlobs);
                activity.biometricMetrics.setLowQualityAuditTrailCompressed(secondaryBlobs);
                auditTrail = DimensionUtils.toScanImages(keyBlobs);
                if (secondaryBlobs.length > 0) {
                    activity.referenceBitmap = BitmapFactory.decodeByteArray(secondaryBlobs[0], 0, secondaryBlobs[0].length);
                }
                activity.biometricMetrics.setAuditTrail(auditTrail);
                ArrayList<ArrayList<SerializableBitmap>> auditTrailHistory = SessionState.buildGroups();
                activity.biometricMetrics.setAuditTrailHistory(auditTrailHistory);
            }
            // The session fragment stops processing and is cleaned up once its data has been read.
            if (activity.retryFragment != null) {
                activity.retryFragment.stopProcessing();
                activity.retryFragment.cleanup();
            }
        }

        @Override
        protected final void onTaskFinished() {
            // Clearing sessionFinishing reopens completeSession; the metrics fields are then set
            // again from this task's values.
            activity.sessionFinishing = false;
            ZoomFaceBiometricMetrics result = activity.biometricMetrics;
            result.setFaceMap(faceMap);
            result.setAuditTrailCompressed(keyBlobs);
            result.setLowQualityAuditTrailCompressed(secondaryBlobs);
            result.setAuditTrail(auditTrail);
            ZoomSessionResult sessionResult = new ZoomSessionResult(ZoomSessionStatus.SESSION_COMPLETED_SUCCESSFULLY, result);
            sessionResult.setCountOfZoomSessionsPerformed(activity.sessionAttemptCount);
            sessionResult.setSessionId(FrameProcessor.sessionId);
            // Pass the result to the processor if there is one
            if (ZoomSessionActivity.faceMapProcessor != null) {
                activity.faceResultSent = true;
                activity.sessionResult = sessionResult;
                ZoomSessionActivity.faceMapProcessor.processZoomSessionResultWhileZoomWaits(sessionResult, activity.new FaceMapResultCallback());
                return;
            }
            activity.completeSession(ZoomSessionStatus.SESSION_COMPLETED_SUCCESSFULLY, null);
        }
    }

    // Result callbacks
    final class IdScanResultCallback implements ZoomIDScanResultCallback {
        @Override
        public void uploadMessageOverride(final String uploadMessage) {
            // Upload messages and progress are forwarded to the UI thread.
            runOnUiThread(new UploadMessageRunnable(ZoomSessionActivityImpl.this, uploadMessage));
        }

        @Override
        public void uploadProgress(float progress) {
            runOnUiThread(new UploadProgressRunnable(ZoomSessionActivityImpl.this, progress));
        }

        @Override
        public void succeed() {
            // Both success and retry count as an ID scan attempt; retry also clears
            // idScanResultSent so the next result can be delivered.
            idScanAttemptCount = idScanAttemptCount + 1;
            runOnUiThread(new IdScanSucceedStep(this));
        }

        @Override
        public void retry(ZoomIDScanRetryMode retryMode) {
            retry(retryMode, null);
        }

        @Override
        public void retry(ZoomIDScanRetryMode retryMode, String message) {
            idScanAttemptCount = idScanAttemptCount + 1;
            idScanResultSent = false;
            runOnUiThread(new IdScanFlowStep(this, message, retryMode));
        }

        @Override
        public void cancel() {
            // Completes with the face status and the ID status of the last result.
            completeSession(sessionResult.getStatus(), idScanResult.getZoomIDScanStatus());
        }
    }

    final class FaceMapResultCallback implements ZoomFaceMapResultCallback {
        @Override
        public void uploadMessageOverride(final String uploadMessage) {
            runOnUiThread(new UploadMessageRunnable(ZoomSessionActivityImpl.this, uploadMessage));
        }

        @Override
        public void uploadProgress(float progress) {
            runOnUiThread(new UploadProgressRunnable(ZoomSessionActivityImpl.this, progress));
        }

        @Override
        public void succeed(final ZoomIDScanNextStep nextStep) {
            // The next step is applied on the UI thread by FaceMapFlowStep.
            runOnUiThread(new FaceMapFlowStep(this, nextStep));
        }

        @Override
        public void succeed() {
            // Without a next step, the selection screen follows.
            succeed(ZoomIDScanNextStep.SELECTION_SCREEN);
        }

        @Override
        public void retry() {
            // Allow this session to be reused from a retry
            sessionFinished = false;
            sessionFinishing = false;
            faceResultSent = false;
            // Reset the frame processor
            if (frameProcessor != null) {
                // The frame processor is reset with true before the retry screen is prepared on
                // the UI thread.
                frameProcessor.reset(true);
            }
            runOnUiThread(new RetryFlowStep(this));
        }

        @Override
        public void cancel() {
            // Completes with whatever face status sessionResult holds.
            completeSession(sessionResult.getStatus(), null);
        }
    }

    // Stops the camera preview without keeping the activity alive
    static final class ActivityWeakRunnable implements Runnable {
        /**
         * A weak reference keeps the stop thread from holding a destroyed Activity; if it was
         * collected, nothing is done.
         */
        private WeakReference<ZoomSessionActivityImpl> activityRef;

        ActivityWeakRunnable(ZoomSessionActivityImpl a) {
            activityRef = new WeakReference<>(a);
        }

        @Override
        public void run() {
            ZoomSessionActivityImpl activity = activityRef.get();
            if (activity != null) {
                activity.stopCameraPreview(true);
            }
        }
    }

    /**
     * Side of the document being captured.
     */
    enum Code {
        FRONT,
        BACK;
    }

    public void setButtonListeners() {
        // Wires the ID scan buttons through setTouchAction instead of click listeners, passing
        // each handler the view found again by its own id.
        final ZoomSessionActivityImpl activity = ZoomSessionActivityImpl.this;
        // Set touch listeners for the action buttons
        setTouchAction(takePictureButton, new Runnable() {
            @Override
            public void run() {
                activity.onTakeIDPicture(activity.findViewById(activity.takePictureButton.getId()));
            }
        });
        setTouchAction(retakePictureButton, new Runnable() {
            @Override
            public void run() {
                activity.onRetakePicture(activity.findViewById(activity.retakePictureButton.getId()));
            }
        });
        setTouchAction(acceptPictureButton, new Runnable() {
            @Override
            public void run() {
                activity.onAcceptPicture(activity.findViewById(activity.acceptPictureButton.getId()));
            }
        });
        setTouchAction(passportButton, new Runnable() {
            @Override
            public void run() {
                activity.onIDScanTypePressed(activity.findViewById(activity.passportButton.getId()));
            }
        });
        setTouchAction(photoIdButton, new Runnable() {
            @Override
            public void run() {
                activity.onIDScanTypePressed(activity.findViewById(activity.photoIdButton.getId()));
            }
        });
    }

    public void setTouchAction(final Button button, final Runnable action) {
        final ZoomSessionActivityImpl activity = ZoomSessionActivityImpl.this;
        button.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // See if just tapping or sliding finger out of view
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Colours come from the low-light customization when that mode is active,
                    // checked again on every event.
                    ZoomCustomization customization = ZoomSDK.isLowLightModeActive() ? ZoomSDK.lowLightCustomization : ZoomSDK.currentCustomization;
                    int color = ZoomThemeUtils.resolveColor(activity, customization.idScanCustomization.buttonTextHighlightColor);
                    ZoomThemeUtils.setButtonBackground(button, R.drawable.zoom_button_highlight_background);
                    button.setTextColor(color);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL ||
                        event.getX() < 0 || event.getX() > button.getWidth() ||
                        event.getY() < 0 || event.getY() > button.getHeight()) {
                    ZoomCustomization customization = ZoomSDK.isLowLightModeActive() ? ZoomSDK.lowLightCustomization : ZoomSDK.currentCustomization;
                    int color = ZoomThemeUtils.resolveColor(activity, customization.idScanCustomization.buttonTextNormalColor);
                    ZoomThemeUtils.setButtonBackground(button, R.drawable.zoom_button_background);
                    button.setTextColor(color);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    ZoomCustomization customization = ZoomSDK.isLowLightModeActive() ? ZoomSDK.lowLightCustomization : ZoomSDK.currentCustomization;
                    int color = ZoomThemeUtils.resolveColor(activity, customization.idScanCustomization.buttonTextNormalColor);
                    ZoomThemeUtils.setButtonBackground(button, R.drawable.zoom_button_background);
                    button.setTextColor(color);
                    // The action runs only after the normal look is restored.
                    action.run();
                }
                return true;
            }
        });
    }

    public void styleButton(Button button) {
        if (button instanceof TouchEnabledButton) {
            ((TouchEnabledButton) button).setupButtonForIdentityCheck();
        }
        Drawable buttonGradientNormal = ContextCompat.getDrawable(ZoomSessionActivityImpl.this, R.drawable.zoom_button_background);
        Drawable buttonGradientHighlight = ContextCompat.getDrawable(ZoomSessionActivityImpl.this, R.drawable.zoom_button_highlight_background);
        ZoomCustomization customization = ZoomSDK.isLowLightModeActive() ? ZoomSDK.lowLightCustomization : ZoomSDK.currentCustomization;
        button.setTextColor(ZoomThemeUtils.resolveColor(ZoomSessionActivityImpl.this, customization.idScanCustomization.buttonTextNormalColor));
        button.setTypeface(ZoomSDK.currentCustomization.idScanCustomization.buttonFont);
        // Text size scales like the rest of the ID screens, e.g. 16 sp with scale 1.191 and
        // sizeRatio 0.85 becomes 16.2 sp.
        float size = ZoomSDK.currentCustomization.idScanCustomization.buttonTextSize;

        float arScale = ScreenUtils.getScreenAspectRatio() / (16.0f / 9);
        float idScanScale = Resources.getSystem().getDisplayMetrics().widthPixels / DimensionUtils.dpToPx(340) * arScale;
        size = size * idScanScale * ZoomSDK.currentCustomization.frameCustomization.sizeRatio;
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            button.setLetterSpacing(ZoomSDK.currentCustomization.idScanCustomization.buttonTextSpacing);
        }
        int normalBackgroundColor = ZoomThemeUtils.resolveColor(ZoomSessionActivityImpl.this, customization.idScanCustomization.buttonBackgroundNormalColor);
        int highlightBackgroundColor = ZoomThemeUtils.resolveColor(ZoomSessionActivityImpl.this, customization.idScanCustomization.buttonBackgroundHighlightColor);
        int borderColor = ZoomThemeUtils.resolveColor(ZoomSessionActivityImpl.this, customization.idScanCustomization.buttonBorderColor);
        // Both drawables are coloured and bordered with the sizeRatio-scaled width and radius, but
        // only the normal one is set as the background here.
        ZoomThemeUtils.setButtonBackgroundColor(ZoomSessionActivityImpl.this, button, buttonGradientNormal, normalBackgroundColor);
        ZoomThemeUtils.setButtonBackgroundColor(ZoomSessionActivityImpl.this, button, buttonGradientHighlight, highlightBackgroundColor);
        ZoomThemeUtils.setButtonBorder(ZoomSessionActivityImpl.this, button, buttonGradientNormal, borderColor, Math.round(DimensionUtils.dpToPx(ZoomThemeUtils.getButtonBorderWidth()) * ZoomSDK.currentCustomization.frameCustomization.sizeRatio), DimensionUtils.dpToPx(ZoomThemeUtils.getButtonCornerRadius()) * ZoomSDK.currentCustomization.frameCustomization.sizeRatio);
        ZoomThemeUtils.setButtonBorder(ZoomSessionActivityImpl.this, button, buttonGradientHighlight, borderColor, Math.round(DimensionUtils.dpToPx(ZoomThemeUtils.getButtonBorderWidth()) * ZoomSDK.currentCustomization.frameCustomization.sizeRatio), DimensionUtils.dpToPx(ZoomThemeUtils.getButtonCornerRadius()) * ZoomSDK.currentCustomization.frameCustomization.sizeRatio);
        button.setBackground(buttonGradientNormal);
    }

    /* applyCustomization()
            Applies fonts, texts, colors and images of the current customization to the ID scan screens.
    */
    final void applyCustomization() {
        // Relies on the views found in onCreate, which calls this only when an ID scan processor
        // exists.
        idScanSelectionHeader.setTypeface(ZoomSDK.currentCustomization.idScanCustomization.headerFont);
        idScanReviewInstructionsText.setTypeface(ZoomSDK.currentCustomization.idScanCustomization.subtextFont);
        idScanCaptureInstructionsText.setTypeface(ZoomSDK.currentCustomization.idScanCustomization.subtextFont);
        tapToFocusMessageText.setTypeface(ZoomSDK.currentCustomization.idScanCustomization.captureScreenFocusMessageFont);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            idScanSelectionHeader.setLetterSpacing(ZoomSDK.currentCustomization.idScanCustomization.headerTextSpacing);
            idScanReviewInstructionsText.setLetterSpacing(ZoomSDK.currentCustomization.idScanCustomization.subtextTextSpacing);
            idScanCaptureInstructionsText.setLetterSpacing(ZoomSDK.currentCustomization.idScanCustomization.subtextTextSpacing);
            tapToFocusMessageText.setLetterSpacing(ZoomSDK.currentCustomization.idScanCustomization.captureScreenFocusMessageTextSpacing);
        }

        idScanSelectionHeader.setText(R.string.zoom_idscan_type_selection_header);
        photoIdButton.setText(R.string.zoom_action_select_id_card);
        passportButton.setText(R.string.zoom_action_select_passport);

        // sort out branding image and set default layout for hiding it
        if (ZoomSDK.currentCustomization.idScanCustomization.selectionScreenBrandingImage != 0
            && ZoomSDK.currentCustomization.idScanCustomization.showSelectionScreenBrandingImage) {
            // The branding image shows only when set and enabled; otherwise its container's weight
            // drops to 0 so the space collapses.
            idScanSelectionBrandingImage.setImageDrawable(ContextCompat.getDrawable(ZoomSessionActivityImpl.this, ZoomThemeUtils.getSelectionBrandingImage()));
            idScanSelectionBrandingImage.setVisibility(View.VISIBLE);
        } else {
            idScanSelectionBrandingImage.setVisibility(View.GONE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) idScanSelectionBrandingImageLayout.getLayoutParams();
            layoutParams.weight = 0;
            idScanSelectionBrandingImageLayout.setLayoutParams(layoutParams);
        }

        Drawable captureInstructions = ContextCompat.getDrawable(ZoomSessionActivityImpl.this, R.drawable.zoom_idscan_capture_instructions_background);
        // Background and border colours for both instruction texts come from the low-light
        // customization when active; border width and corner radius scale with sizeRatio.
        int capPageInstructionTextBackgroundColor = ZoomSDK.isLowLightModeActive() ? ZoomSDK.lowLightCustomization.idScanCustomization.captureScreenTextBackgroundColor : ZoomSDK.currentCustomization.idScanCustomization.captureScreenTextBackgroundColor;
        ZoomThemeUtils.setTextBackgroundColor(ZoomSessionActivityImpl.this, idScanCaptureInstructionsText, captureInstructions, capPageInstructionTextBackgroundColor);
        int capPageInstructionTextBackgroundBorderColor = ZoomThemeUtils.resolveColor(ZoomSessionActivityImpl.this, ZoomSDK.isLowLightModeActive() ? ZoomSDK.lowLightCustomization.idScanCustomization.captureScreenTextBackgroundBorderColor : ZoomSDK.currentCustomization.idScanCustomization.captureScreenTextBackgroundBorderColor);
        ZoomThemeUtils.setTextBackgroundBorder(ZoomSessionActivityImpl.this, idScanCaptureInstructionsText, captureInstructions, capPageInstructionTextBackgroundBorderColor,
            (int) (DimensionUtils.dpToPx(ZoomThemeUtils.getCaptureTextBackgroundBorderWidth()) * ZoomSDK.currentCustomization.frameCustomization.sizeRatio), (int) (DimensionUtils.dpToPx(ZoomThemeUtils.getCaptureTextBackgroundCornerRadius()) * ZoomSDK.currentCustomization.frameCustomization.sizeRatio));
        idScanCaptureInstructionsText.setBackground(captureInstructions);

        Drawable reviewInstructions = ContextCompat.getDrawable(ZoomSessionActivityImpl.this, R.drawable.zoom_idscan_review_instructions_background);
        int reviewPageInstructionTextBackgroundColor = ZoomSDK.isLowLightModeActive() ? ZoomSDK.lowLightCustomization.idScanCustomization.reviewScreenTextBackgroundColor : ZoomSDK.currentCustomization.idScanCustomization.reviewScreenTextBackgroundColor;
        ZoomThemeUtils.setTextBackgroundColor(ZoomSessionActivityImpl.this, idScanReviewInstructionsText, reviewInstructions, reviewPageInstructionTextBackgroundColor);
        int reviewPageInstructionTextBackgroundBorderColor = ZoomThemeUtils.resolveColor(ZoomSessionActivityImpl.this, ZoomSDK.isLowLightModeActive() ? ZoomSDK.lowLightCustomization.idScanCustomization.reviewScreenTextBackgroundBorderColor : ZoomSDK.currentCustomization.idScanCustomization.reviewScreenTextBackgroundBorderColor);
        ZoomThemeUtils.setTextBackgroundBorder(ZoomSessionActivityImpl.this, idScanReviewInstructionsText, reviewInstructions, reviewPageInstructionTextBackgroundBorderColor,
            (int) (DimensionUtils.dpToPx(ZoomThemeUtils.getReviewTextBackgroundBorderWidth()) * ZoomSDK.currentCustomization.frameCustomization.sizeRatio), (int) (DimensionUtils.dpToPx(ZoomThemeUtils.getReviewTextBackgroundCornerRadius()) * ZoomSDK.currentCustomization.frameCustomization.sizeRatio));
        idScanReviewInstructionsText.setBackground(reviewInstructions);

        ZoomThemeUtils.styleSelectionHeader(idScanSelectionHeader);
        ZoomThemeUtils.styleCaptureInstructions(idScanCaptureInstructionsText);
        ZoomThemeUtils.styleReviewInstructions(idScanReviewInstructionsText);
        ZoomThemeUtils.styleFocusMessage(tapToFocusMessageText);
        tapToFocusMessageText.setText(R.string.zoom_idscan_capture_tap_to_focus_message);

        ZoomThemeUtils.styleSelectionBackground(idScanTypeLayoutBackground);

        idScanCameraTransitionView.setBackgroundColor(ZoomThemeUtils.getTransitionBackgroundColor(ZoomSessionActivityImpl.this));

        // apply styling to all buttons
        styleButton(takePictureButton);
        styleButton(retakePictureButton);
        styleButton(acceptPictureButton);
        styleButton(passportButton);
        styleButton(photoIdButton);

        takePictureButton.setText(R.string.zoom_action_take_photo);
        retakePictureButton.setText(R.string.zoom_action_retake_photo);
        acceptPictureButton.setText(R.string.zoom_action_accept_photo);

        // make cancel/back button use the custom image
        if (ZoomSDK.currentCustomization.cancelButtonCustomization.location != ZoomCancelButtonCustomization.ButtonLocation.DISABLED
            && ZoomSDK.currentCustomization.cancelButtonCustomization.location != ZoomCancelButtonCustomization.ButtonLocation.CUSTOM) {
            // Only built-in locations get the custom image and this touch handler here; CUSTOM
            // relies on the separately positioned button from onCreate. A release inside disables
            // every capture button and completes with a successful face status and USER_CANCELED
            // for the ID part.
            idScanCancelButton.setImageDrawable(ContextCompat.getDrawable(ZoomSessionActivityImpl.this, ZoomThemeUtils.getCustomImage()));
            idScanCancelButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        idScanCancelButton.setAlpha(0.4f);
                    } else if (event.getAction() == MotionEvent.ACTION_CANCEL ||
                        event.getX() < 0 || event.getX() > (idScanCancelButton.getWidth() + idScanCancelButton.getLeft() + 10) ||
                        event.getY() < 0 || event.getY() > (idScanCancelButton.getHeight() + idScanCancelButton.getTop() + 10)) {
                        idScanCancelButton.setAlpha(1.0f);
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        idScanCancelButton.setAlpha(1.0f);
                        idScanCancelButton.setEnabled(false);
                        // disable the other buttons as well
                        acceptPictureButton.setEnabled(false);
                        retakePictureButton.setEnabled(false);
                        takePictureButton.setEnabled(false);
                        ZoomSessionActivityImpl.this.completeSession(ZoomSessionStatus.SESSION_COMPLETED_SUCCESSFULLY, ZoomIDScanStatus.USER_CANCELED);
                    }
                    return true;
                }
            });
        }
        // move the cancel button around as necessary
        switch (ZoomSDK.currentCustomization.cancelButtonCustomization.location) {
            // TOP_RIGHT swaps start alignment for end; CUSTOM and DISABLED hide this button.
            case TOP_RIGHT:
                // remove start rule and add end rule
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) idScanCancelButton.getLayoutParams();
                params.removeRule(RelativeLayout.ALIGN_PARENT_START);
                params.addRule(RelativeLayout.ALIGN_PARENT_END);
                idScanCancelButton.setLayoutParams(params);
                break;
            case CUSTOM:
                idScanCancelButton.setVisibility(View.GONE);
                break;
            case DISABLED:
                idScanCancelButton.setVisibility(View.GONE);
                break;
            default:
                break;
        }

        // size buttons and texts once the layout is known
        idScanCancelButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener stays registered and fires on every layout pass, so layoutApplied
                // limits the sizing to the first pass, when view widths are known.
                if (layoutApplied) {
                    return;
                }
                layoutApplied = true;

                // calculate scale for multiple devices
                float arScale = ScreenUtils.getScreenAspectRatio() / (16.0f / 9);
                float idScanScale = Resources.getSystem().getDisplayMetrics().widthPixels / DimensionUtils.dpToPx(340) * arScale;
                float sizeRatio = ZoomSDK.currentCustomization.frameCustomization.sizeRatio;

                // common sizes
                int cameraButtonSize = (int) (DimensionUtils.dpToPx(40) * idScanScale * sizeRatio);
                int defaultSize = (int) (DimensionUtils.dpToPx(60) * idScanScale * sizeRatio);
                int margin = (int) (DimensionUtils.dpToPx(20) * idScanScale * sizeRatio);
                int buttonPadding = (int) (DimensionUtils.dpToPx(10) * idScanScale * sizeRatio);
                int flashButtonPadding = (int) (DimensionUtils.dpToPx(10) * idScanScale * sizeRatio);
                int primaryFontPixels = (int) (ZoomSDK.currentCustomization.idScanCustomization.buttonTextSize * idScanScale * sizeRatio);
                int headerFontPixels = (int) (ZoomSDK.currentCustomization.idScanCustomization.headerTextSize * idScanScale * sizeRatio);
                int bodyFontPixels = (int) (ZoomSDK.currentCustomization.idScanCustomization.subtextTextSize * idScanScale * sizeRatio);
                int tapToFocusMessageFontPixels = (int)(ZoomSDK.currentCustomization.idScanCustomization.captureScreenFocusMessageTextSize * idScanScale * sizeRatio);
                int instructionsPadding = (int) (DimensionUtils.dpToPx(10) * idScanScale * sizeRatio);

                // update margins and sizes for buttons and text
                RelativeLayout.LayoutParams selectionButtonLayout = (RelativeLayout.LayoutParams) idScanSelectionButtonLayout.getLayoutParams();
                selectionButtonLayout.setMargins(margin, 0, margin, margin);
                idScanSelectionButtonLayout.setLayoutParams(selectionButtonLayout);
                idScanSelectionButtonLayout.requestLayout();
                RelativeLayout.LayoutParams interfaceButtonLayout = (RelativeLayout.LayoutParams) idScanInterfaceButtonLayout.getLayoutParams();
                interfaceButtonLayout.setMargins(margin, 0, margin, margin);
                interfaceButtonLayout.height = defaultSize;

                idScanInterfaceButtonLayout.setLayoutParams(interfaceButtonLayout);
                idScanInterfaceButtonLayout.requestLayout();
                // passport button
                LinearLayout.LayoutParams passportButtonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, defaultSize);
                passportButton.setLayoutParams(passportButtonParams);
                passportButton.requestLayout();
                // ID card selection button
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, defaultSize);
                layoutParams.setMargins(0, 0, 0, margin);
                photoIdButton.setLayoutParams(layoutParams);
                photoIdButton.requestLayout();
                // Button width is the frame width minus both margins, scaled by
                // buttonRelativeWidth, where -1 means 1, and clamped between the button height and
                // the full width; e.g. 1080 x 0.85 - 120 = 798 px, so a relative width of 1 gives
                // 798 px and 0.1 is raised to 182 px.
                float singleButtonWidth = Resources.getSystem().getDisplayMetrics().widthPixels * ZoomSDK.currentCustomization.frameCustomization.sizeRatio - (margin << 1);
                float minimumWidth = ZoomSDK.currentCustomization.idScanCustomization.buttonRelativeWidth == -1 ? 1 : ZoomSDK.currentCustomization.idScanCustomization.buttonRelativeWidth;
                float maxHeightButtons = defaultSize;
                float buttonWidth = Math.min(Math.max(maxHeightButtons, minimumWidth * singleButtonWidth), singleButtonWidth);
                int buttonWidthPixels = (int) buttonWidth;
                idScanSelectionButtonLayout.getLayoutParams().width = buttonWidthPixels;
                idScanSelectionButtonLayout.requestLayout();
                // take photo button
                takePictureButton.getLayoutParams().width = buttonWidthPixels;
                takePictureButton.requestLayout();
                // review screen accept/retake buttons
                float reviewButtonWidth = Math.min(Math.max(maxHeightButtons, buttonWidth / 2.0f), (singleButtonWidth - margin) / 2.0f);
                float separatorWidth = (idScanLayout.getWidth() - 2.0f * reviewButtonWidth) / 3.0f;
                findViewById(R.id.reviewButtonSeparator).getLayoutParams().width = (int) separatorWidth;
                int reviewButtonWidthPixels = (int) reviewButtonWidth;
                acceptPictureButton.getLayoutParams().width = reviewButtonWidthPixels;
                retakePictureButton.getLayoutParams().width = reviewButtonWidthPixels;
                ((LinearLayout.LayoutParams) acceptPictureButton.getLayoutParams()).weight = 0;
                ((LinearLayout.LayoutParams) retakePictureButton.getLayoutParams()).weight = 0;
                acceptPictureButton.requestLayout();
                retakePictureButton.requestLayout();
                // back button
                RelativeLayout.LayoutParams idScanCancelButtonLayoutParams = (RelativeLayout.LayoutParams) idScanCancelButton.getLayoutParams();
                idScanCancelButtonLayoutParams.setMargins(0, buttonPadding, 0, buttonPadding);
                idScanCancelButtonLayoutParams.setMarginStart(buttonPadding);
                idScanCancelButtonLayoutParams.setMarginEnd(buttonPadding);
                idScanCancelButton.setLayoutParams(idScanCancelButtonLayoutParams);
                idScanCancelButton.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
                idScanCancelButton.getLayoutParams().height = cameraButtonSize;
                idScanCancelButton.getLayoutParams().width = cameraButtonSize;
                idScanCancelButton.requestLayout();
                // flash button
                RelativeLayout.LayoutParams flashLayoutParams = (RelativeLayout.LayoutParams) flashButton.getLayoutParams();
                flashLayoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                flashLayoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                flashLayoutParams.setMargins(0, buttonPadding, 0, buttonPadding);
                flashLayoutParams.setMarginStart(buttonPadding);
                flashLayoutParams.setMarginEnd(buttonPadding);
                flashButton.setLayoutParams(flashLayoutParams);
                flashButton.setPadding(flashButtonPadding, flashButtonPadding, flashButtonPadding, flashButtonPadding);
                flashButton.getLayoutParams().height = cameraButtonSize;
                flashButton.getLayoutParams().width = cameraButtonSize;
                flashButton.requestLayout();
                // put the flash button on the side opposite the cancel button
                if (ZoomSDK.currentCustomization.cancelButtonCustomization.location == ZoomCancelButtonCustomization.ButtonLocation.TOP_RIGHT) {
                    RelativeLayout.LayoutParams cancelParams = (RelativeLayout.LayoutParams) flashButton.getLayoutParams();
                    cancelParams.addRule(RelativeLayout.ALIGN_PARENT_START);
                } else {
                    RelativeLayout.LayoutParams cancelParams = (RelativeLayout.LayoutParams) flashButton.getLayoutParams();
                    cancelParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                }
                // font sizes
                passportButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, primaryFontPixels);
                photoIdButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, primaryFontPixels);
                acceptPictureButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, primaryFontPixels);
                retakePictureButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, primaryFontPixels);
                takePictureButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, primaryFontPixels);
                idScanSelectionHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP, headerFontPixels);
                idScanCaptureInstructionsText.setTextSize(TypedValue.COMPLEX_UNIT_SP, bodyFontPixels);
                idScanReviewInstructionsText.setTextSize(TypedValue.COMPLEX_UNIT_SP, bodyFontPixels);
                // instructions paddings
                idScanCaptureInstructionsText.setPadding(instructionsPadding, instructionsPadding, instructionsPadding, instructionsPadding);
                idScanCaptureInstructionsText.setPadding(instructionsPadding, instructionsPadding, instructionsPadding, instructionsPadding);
                // tap to focus message
                tapToFocusMessageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, tapToFocusMessageFontPixels);
            }
        });
    }

    final void recordFrame(byte[] data, int width, int height) {
        // Frames are ignored unless the capture screen is live.
        if (!capturingIdImage) {
            return;
        }
        // Keep every third frame, at most the two most recent
        frameCounter = frameCounter + 1;
        // The counter resets on each kept frame; of frames 1 to 9, frames 3, 6 and 9 are kept, and
        // after the ninth the buffer holds 6 and 9, since each third addition drops the oldest.
        if (frameCounter % 3 == 0) {
            recentFrames.add(new FrameProcessor.Frame(data, width, height));
            frameCounter = 0;
        }
        if (recentFrames.size() > 2) {
            recentFrames.remove(0);
        }
    }
}
