/*
 * Runs an Android camera preview inside an aspect-ratio surface view and routes its frames, touch
 * focus, flash changes and still captures to the host activity or frame processor. The surface
 * callbacks drive the lifecycle: surfaceCreated posts startPreview to the handler, which opens the
 * camera, works out rotation, applies size, format and focus mode from the cached settings and
 * starts the preview. surfaceDestroyed and release2 call releaseCamera, which sets the released
 * flag and drops pending handler work. startPreview and releaseCamera are synchronized on the
 * instance, so opening and releasing never interleave. checkStubSupport is static and opens a
 * camera of its own only to choose a preview size.
 */
package com.jalvolia.zoom.sdk;

import android.app.Activity;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

final class ZoomCameraController extends CameraPreview implements Camera.ErrorCallback, Camera.PreviewCallback, Camera.AutoFocusCallback, SurfaceHolder.Callback {

    /**
     * Multiplied by each character index in decodeString and mixed into every decoded character
     * together with the per-call key.
     */
    private static long decodeKey = -7270865303121602849L;

    /**
     * Table that decodeString reads from offset up to offset + length - 1.
     */
    private static char[] encodedChars = {};

    /**
     * Held weakly so the controller does not keep the activity alive; every use checks get() for
     * null and skips the callback once the activity is gone.
     */
    private WeakReference<HostActivity> activityRef;
    private AspectRatioSurfaceView previewView;
    private SurfaceHolder surfaceHolder;
    private Handler handler;
    /**
     * Set by releaseCamera and cleared by surfaceCreated and by the media-server recovery in
     * onError; while it is true, startPreview returns without opening a camera and onPreviewFrame
     * skips the legacy path.
     */
    private boolean released = false;

    private Camera camera = null;
    private int displayRotation;

    /**
     * Set only after the posted startPreview returns without throwing; setFrameListener takes a
     * picture only when it is true.
     */
    private boolean captureRequested = false;


    /**
     * The cast throws ClassCastException unless the activity is a HostActivity, and new Handler()
     * binds to the constructing thread's Looper, so construction needs a thread that has one.
     */
    ZoomCameraController(Activity hostActivity) {
        this.activityRef = new WeakReference<>((HostActivity) hostActivity);
        this.handler = new Handler();

        previewView = new AspectRatioSurfaceView(hostActivity);

        // Registering here means the camera is opened only once a surface exists for it to draw
        // on.
        previewView.getHolder().addCallback(this);
    }
    @Override public final View createView() {
        return previewView;
    }
    /**
     * In legacy mode, restarts the preview with this controller reattached as the frame callback;
     * it does nothing when no camera is open or legacy mode is off.
     */
    @Override final void start2() {
        if (camera != null) {
            if (useLegacy) {
                camera.stopPreview();
                camera.setPreviewCallback(this);
                camera.startPreview();
            }
        }
    }
    @Override protected final void onResume() {}
    @Override protected final void onPause() {}

    /**
     * Clearing the processor reference first means any frame delivered during release finds null
     * and skips processing.
     */
    @Override public final void release2() {
        frameProcessorRef.clear();
        releaseCamera();
    }

    /**
     * Ignored, because the preview size comes from the cached settings when the preview starts,
     * not from the surface size.
     */
    @Override public final void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i2, int i3) {}

    @Override public final void surfaceCreated(SurfaceHolder holder) {
        this.surfaceHolder = holder;
        // A new surface lets the preview start again after the last one was destroyed.
        this.released = false;

        // releaseCamera nulls the handler, so it is recreated when a surface comes back.
        if (this.handler == null) {
            this.handler = new Handler();
        }

        ZoomCameraController controller = this;

        // Opening the camera is deferred out of the surface callback; failures are reported and
        // passed to the activity instead of propagating.
        this.handler.post(new Runnable() {
            @Override public void run() {

                try {
                    controller.startPreview();

                    controller.captureRequested = true;
                } catch (Exception exception) {
                    ErrorReporter.reportThrowable(exception);
                    DimensionUtils.reportMessage(exception.getMessage());
                    HostActivity activity = controller.activityRef.get();
                    if (activity != null) {
                        activity.onCameraError(exception.getMessage());
                    }
                }
            }
        });
    }

    @Override public final void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        releaseCamera();
    }

    /**
     * Steps run in the order cancel focus, stop preview, detach callback, release; the finally
     * block clears the field even when a step throws, so the next startPreview opens a fresh
     * camera. Removing handler work stops a queued startPreview from running after release.
     */
    private synchronized void releaseCamera() {
        released = true;
        if (camera != null) {
            try {
                camera.cancelAutoFocus();
                camera.stopPreview();
                camera.setPreviewCallback(null);
                camera.release();
            } catch (Exception exception) {
                decodeString('\u85fa', 7, 0).intern();
                decodeString('\u06c7', 24, 20).intern();
                DimensionUtils.reportMessage(exception.getMessage());
            } finally {
                decodeString('\u85fa', 7, 0).intern();
                decodeString('\ue59f', 13, 7).intern();
                camera = null;
            }
        }

        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
            this.handler = null;
        }
    }

    /**
     * Takes one still picture; the third argument of takePicture is the JPEG callback, so the
     * listener receives JPEG bytes together with the rotation computed in startPreview. It does
     * nothing until the preview has started.
     */
    @Override final void setFrameListener(FrameListener listener) {
        if (captureRequested && camera != null) {
            ZoomCameraController controller = this;
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    listener.onFrame(data, controller.displayRotation);
                }
            });
        }
    }

    /**
     * Stops the preview, picks one of two flash modes according to z when that mode is supported,
     * then reapplies parameters and restarts; a null or empty flash list reapplies them unchanged.
     */
    @Override final void setPaused(boolean z) {


        camera.stopPreview();

        Camera.Parameters parameters = camera.getParameters();
        List<String> supportedFlashModes = parameters.getSupportedFlashModes();
        if (supportedFlashModes != null && supportedFlashModes.size() > 0) {
            if (z && supportedFlashModes.contains(decodeString('\0', 5, 44).intern())) {
                parameters.setFlashMode(decodeString('\0', 5, 44).intern());
            } else if (!z && supportedFlashModes.contains(decodeString('\u58fa', 3, 49).intern())) {
                parameters.setFlashMode(decodeString('\u58fa', 3, 49).intern());
            }
        }
        camera.setParameters(parameters);
        camera.startPreview();
    }

    @Override final void onTouch(MotionEvent motionEvent, ViewGroup viewGroup) {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            // Maps the touch into the camera's -1000..1000 area space: a tap at x=270 on a
            // 1080-wide view gives 0.25*2000-1000 = -500, which toFocusCoord turns into -650, so
            // the rectangle spans -650..-350.
            int focusCoord = toFocusCoord(Float.valueOf(((motionEvent.getX() / ((float) viewGroup.getWidth())) * 2000.0f) - 1000.0f).intValue());
            int focusCoord2 = toFocusCoord(Float.valueOf(((motionEvent.getY() / ((float) viewGroup.getHeight())) * 2000.0f) - 1000.0f).intValue());
            Rect rect = new Rect(focusCoord, focusCoord2, focusCoord + 300, focusCoord2 + 300);
            if (parameters.getSupportedFocusModes().contains(decodeString('\0', 18, 52).intern())) {
                parameters.setFocusMode(decodeString('\0', 18, 52).intern());
            }
            parameters.setFocusMode(decodeString('\ub3ca', 4, 70).intern());
            ArrayList arrayList = new ArrayList();
            // A single focus area with weight 800, on the API's 1..1000 weight scale.
            arrayList.add(new Camera.Area(rect, 800));
            parameters.setFocusAreas(arrayList);
            camera.setParameters(parameters);
            // Focus results go to autoFocusCallback, which ignores them.
            camera.autoFocus(this.autoFocusCallback);
        }
    }
    private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public final void onAutoFocus(boolean success, Camera camera) {
        }
    };

    /**
     * Subtracts 150 so the 300-wide rectangle is centred on the touch, clamping near the edges: 0
     * gives -150 (rectangle -150..150), 900 gives 700 (700..1000), -900 gives -850 (-850..-550).
     */
    private static int toFocusCoord(int i) {
        if (Math.abs(i) + 150 > 1000) {
            if (i > 0) {
                return 1000 - 300;
            }

            return -850;
        }

        return i - 150;
    }

    /**
     * The legacy branch takes precedence and returns; otherwise a processor that is processing
     * gets the NV21 bytes, the cached dimensions, the display rotation and a FALSE flag.
     */
    @Override public final void onPreviewFrame(byte[] data, Camera camera) {
        FrameProcessor frameProcessor = frameProcessorRef.get();

        ZoomSessionActivity activity = (ZoomSessionActivity) activityRef.get();
        if (activity != null && useLegacy && !released) {
            activity.handlePreviewFrame(data, camera.getParameters().getPreviewSize().width, camera.getParameters().getPreviewSize().height);
            return;
        }
        if (frameProcessor != null && frameProcessor.isProcessing()) {
            CameraSettings cachedSettings = getCachedSettings();
            frameProcessor.processFrame(data, cachedSettings.width, cachedSettings.height, this.displayRotation, Boolean.FALSE);
        }
    }

    /**
     * Legacy mode reads info for camera 0 and opens index 1 only if that read throws. Otherwise it
     * prefers index 1, falls back to 0, and throws SdkException unless the described camera faces
     * front (facing value 1). Camera.open failures propagate to the caller.
     */
    private static Camera openCamera(Camera.CameraInfo cameraInfo) throws Exception {
        int i = 0;
        if (useLegacy) {
            try {
                Camera.getCameraInfo(0, cameraInfo);
            } catch (RuntimeException unused) {
                i = 1;
            }
        } else {
            try {
                Camera.getCameraInfo(1, cameraInfo);
                i = 1;
            } catch (RuntimeException unused) {
                Camera.getCameraInfo(0, cameraInfo);
            }
            if (cameraInfo.facing != 1) {
                throw new SdkException(decodeString('\u03f5', 33, 74).intern());
            }
        }
        return Camera.open(i);
    }

    private synchronized void startPreview() throws Exception {
        HostActivity hostActivity = activityRef.get();
        if (released || hostActivity == null) {
            return;
        }
        if (camera == null) {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            // get an instance of the Camera object
            camera = openCamera(cameraInfo);
            camera.setErrorCallback(this);

            // Converts Surface.ROTATION_0..ROTATION_270 (values 0 to 3) into degrees 0, 90, 180
            // and 270.
            int rotation = hostActivity.getWindowManager().getDefaultDisplay().getRotation();
            int i = 0;
            if (rotation != 0) {
                if (rotation != 1) {
                    if (rotation != 2) {
                        if (rotation == 3) {
                            i = 270;
                        }
                    } else {
                        i = 180;
                    }
                } else {
                    i = 90;
                }
            }
            // Example: sensor orientation 270 with display rotation 0 gives cameraRotation 270 and
            // display orientation (360-270+360)%360 = 90; in legacy mode, sensor 90 at rotation 0
            // gives (90-0+360)%360 = 90.
            int cameraRotation = (cameraInfo.orientation + i) % 360;
            this.displayRotation = cameraRotation;
            int i2 = ((360 - cameraRotation) + 360) % 360;
            if (useLegacy) {
                i2 = ((cameraInfo.orientation - i) + 360) % 360;
            }
            camera.setDisplayOrientation(i2);
            Camera.Parameters parameters = camera.getParameters();
            CameraSettings cachedSettings = getCachedSettings();
            // brightness holds the preview aspect ratio as seen on screen: a 1280x720 preview at
            // 90 or 270 degrees gives 1280/720 = 1.7777778, otherwise 720/1280.
            if (i2 == 90 || i2 == 270) {
                brightness = (float) cachedSettings.width / cachedSettings.height;
            } else {
                brightness = (float) cachedSettings.height / cachedSettings.width;
            }
            if (useLegacy) {
                Camera.Size chooseBestPictureSize = chooseBestPictureSize(parameters, brightness);
                parameters.setPictureSize(chooseBestPictureSize.width, chooseBestPictureSize.height);
            }
            parameters.setPreviewSize(cachedSettings.width, cachedSettings.height);
            // 17 is ImageFormat.NV21, the layout onPreviewFrame receives.
            parameters.setPreviewFormat(17);

            parameters.setAutoExposureLock(false);
            parameters.setAutoWhiteBalanceLock(false);

            // Height is passed first, so the view's ratio is the preview size transposed.
            previewView.setAspectRatio(cachedSettings.height, cachedSettings.width);

            decodeString('\u85fa', 7, 0).intern();
            decodeString('\uf6cc', 38, 107).intern();
            decodeString('\0', 1, 145).intern();

            // Focus modes are tried in a fixed order and the first supported one wins; legacy mode
            // tries one extra mode ahead of the rest.
            List<String> supportedFocusModes = parameters.getSupportedFocusModes();
            if (useLegacy && supportedFocusModes.contains(decodeString('\0', 18, 52).intern())) {
                parameters.setFocusMode(decodeString('\0', 18, 52).intern());
            } else if (supportedFocusModes.contains(decodeString('\0', 16, 146).intern())) {
                parameters.setFocusMode(decodeString('\0', 16, 146).intern());
            } else if (supportedFocusModes.contains(decodeString('\ub3ca', 4, 70).intern())) {
                parameters.setFocusMode(decodeString('\ub3ca', 4, 70).intern());
            } else if (supportedFocusModes.contains(decodeString('\0', 5, 162).intern())) {
                // as fallback, use this value
                parameters.setFocusMode(decodeString('\0', 5, 162).intern());
            }
            camera.setParameters(parameters);
            // The holder was stored by surfaceCreated and must be attached before startPreview.
            camera.setPreviewDisplay(this.surfaceHolder);

            camera.setPreviewCallback(this);

            camera.startPreview();
            // The initial focus pass reports to onAutoFocus, which ignores the result.
            camera.autoFocus(this);
        }
    }

    /**
     * Sorts the list in place by descending area and returns the first size whose width/height
     * division gives exactly the float f; when none matches, the largest size is returned.
     */
    private static Camera.Size chooseBestPictureSize(Camera.Parameters parameters, float f) {
        List<Camera.Size> supportedPictureSizes = parameters.getSupportedPictureSizes();
        Collections.sort(supportedPictureSizes, new Comparator<Camera.Size>() {
            @Override
            public final int compare(Camera.Size size, Camera.Size size2) {
                // the largest sizes first
                return (size2.width * size2.height) - (size.width * size.height);
            }
        });

        for (Camera.Size size : supportedPictureSizes) {
            if ((float) size.width / size.height == f) {
                return size;
            }
        }
        return supportedPictureSizes.get(0);
    }

    /**
     * Opens a camera only to probe it. Legacy mode keeps sizes whose ratio equals sizeRatio
     * exactly; otherwise ratios 1.7 down to 1.3 are tried, and each keeps sizes with ratio between
     * f and 1.9 and width from 640 to 1920, stopping at the first ratio that keeps any. With only
     * 1280x960 and 640x480, ratios 1.7 to 1.4 keep nothing, 1.3 keeps both, and 1280x960 is
     * returned because the list is sorted.
     */
    public static synchronized CameraSettings checkStubSupport() throws Exception {
        float[] sizeRatios = new float[] {1.7f, 1.6f, 1.5f, 1.4f, 1.3f};
        List arrayList = new ArrayList();
        Camera open = openCamera(new Camera.CameraInfo());
        List<Camera.Size> supportedPreviewSizes = open.getParameters().getSupportedPreviewSizes();
        Collections.sort(supportedPreviewSizes, new Comparator<Camera.Size>() {
            @Override
            public final int compare(Camera.Size size, Camera.Size size2) {
                Camera.Size size3 = size;
                Camera.Size size4 = size2;
                // the largest sizes first
                return (size4.width * size4.height) - (size3.width * size3.height);
            }
        });
        // Records the largest supported size as width, separator and height.
        ZoomCameraController.statusMessage = supportedPreviewSizes.get(0).width + decodeString('\0', 1, 167).intern() + supportedPreviewSizes.get(0).height;
        if (useLegacy) {
            for (Camera.Size size : supportedPreviewSizes) {
                if ((float) size.width / size.height == sizeRatio) {
                    arrayList.add(size);
                }
            }
        } else {
            loop:
            for (int i2 = 0; i2 < sizeRatios.length; i2++) {
                float f = sizeRatios[i2];
                for (Camera.Size size2 : supportedPreviewSizes) {
                    if ((((float) size2.width) / ((float) size2.height)) >= f && (((float) size2.width) / ((float) size2.height)) <= 1.9f) {
                        if (size2.width >= 640 && size2.width <= 1920) {
                            arrayList.add(size2);
                        }
                    }
                }
                if (arrayList.size() > 0) {
                    break loop;
                }
            }
        }
        // Released before returning so startPreview can open the camera later; if nothing
        // qualified, get(0) then throws IndexOutOfBoundsException.
        open.stopPreview();
        open.release();
        return new CameraSettings(((Camera.Size) arrayList.get(0)).width, ((Camera.Size) arrayList.get(0)).height);
    }

    /**
     * Width over height of the cached settings, e.g. 1280x720 gives 1.7777778.
     */
    static float getAspectRatio() {
        CameraSettings cachedSettings = getCachedSettings();

        return ((float) cachedSettings.width) / ((float) cachedSettings.height);
    }

    @Override public final void onError(int i, Camera camera) {
        decodeString('\u85fa', 7, 0).intern();
        decodeString('\u52d1', 28, 168).intern();

        // 100 is Camera.CAMERA_ERROR_SERVER_DIED; released is cleared after releaseCamera so that
        // startPreview does not return early.
        if (i == 100) {
            // media server died error. Need to release and reinitialize camera.
            try {
                releaseCamera();
                released = false;
                startPreview();
                decodeString('\u85fa', 7, 0).intern();
                decodeString('\u41ad', 20, 196).intern();
            } catch (Exception exception) {

                ErrorReporter.reportThrowable(exception);
                String message = exception.getMessage();
                HostActivity activity = activityRef.get();
                if (activity != null) {
                    activity.onCameraError(message);
                }
            }
            return;
        }


        try {
            // Throwing and catching at once gives ErrorReporter a throwable with a stack trace for
            // any other error code, while the activity receives a fixed message.
            throw new RuntimeException((decodeString('\u9227', 21, 216).intern() + i));
        } catch (Exception exception) {
            ErrorReporter.reportThrowable(exception);

            String s = decodeString('\ua577', 20, 237).intern();
            HostActivity activity2 = activityRef.get();
            if (activity2 != null) {
                activity2.onCameraError(s);
            }
        }
    }

    // Decodes an obfuscated string constant from the encoded character table
    private static String decodeString(char key, int length, int offset) {
        char[] chars = new char[length];
        for (int index = 0; index < length; index++) {
            // Each output character is the table character XORed with index*decodeKey and key, cut
            // to its low 16 bits; at index 0 only key changes the character.
            chars[index] = (char) (int) (encodedChars[offset + index] ^ index * decodeKey ^ key);
        }
        return new String(chars);
    }

    /**
     * The initial focus result from startPreview is ignored.
     */
    @Override public final void onAutoFocus(boolean success, Camera camera) {}
}
