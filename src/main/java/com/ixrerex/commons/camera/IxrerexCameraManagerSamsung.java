/*
 * Drives a camera through the Samsung camera SDK to show a live preview on a TextureView and hand
 * each preview frame to a callback as an NV21 byte array. Opening runs setUpCameraOutputs (choose
 * the camera, read its characteristics, pick the preview size, create the ImageReader), then
 * configureTransform (view matrix and PreviewProperties), then an asynchronous open whose
 * DeviceStateCallback builds the capture session. CaptureSessionStateCallback then picks the
 * autofocus mode and starts the repeating request. A one-permit semaphore serializes opening and
 * closing: it is taken before an open or close and given back by the device callbacks. Focus,
 * flash and pausing all edit the shared preview request builder and then reissue the repeating
 * request.
 */
package com.ixrerex.commons.camera;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;
import android.view.TextureView;

import com.ixrerex.commons.log.Log;
import com.ixrerex.commons.utils.DeviceRotationManager;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.SsdkVendorCheck;
import com.samsung.android.sdk.camera.SCamera;
import com.samsung.android.sdk.camera.SCameraCaptureSession;
import com.samsung.android.sdk.camera.SCameraCharacteristics;
import com.samsung.android.sdk.camera.SCameraDevice;
import com.samsung.android.sdk.camera.SCameraManager;
import com.samsung.android.sdk.camera.SCameraMetadata;
import com.samsung.android.sdk.camera.SCaptureRequest;
import com.samsung.android.sdk.camera.SCaptureResult;
import com.samsung.android.sdk.camera.STotalCaptureResult;
import com.samsung.android.sdk.camera.internal.SDKUtil;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * The class is its own ImageReader listener, so each new frame arrives in onImageAvailable on the
 * background handler.
 */
@TargetApi(22)
public class IxrerexCameraManagerSamsung extends IxrerexCameraManager implements ImageReader.OnImageAvailableListener {

    //camera
    private SCamera camera;
    /**
     * Set by setCameraFacing or changeCamera; when null or no longer listed, setUpCameraOutputs
     * falls back to the first id the SDK reports.
     */
    private String cameraId;
    /**
     * Sensor orientation in degrees, added to the display-based rotation in configureTransform.
     */
    private int orientation;

    /**
     * Set in onOpened and cleared by onClosed, onDisconnected and onError; onConfigured ignores a
     * session that arrives while this is null.
     */
    private SCameraDevice cameraDevice;

    //handler
    private HandlerThread backgroundThread;
    /**
     * Null after stopBackgroundThread, which onImageAvailable checks before posting work.
     */
    private Handler backgroundHandler;
    /**
     * Non-null while one frame is queued or being converted; it gates onImageAvailable so frames
     * arriving meanwhile are not queued, and ImageHandler resets it in its finally block.
     */
    private ImageHandler imageHandler = null;

    /**
     * Holds up to two YUV_420_888 images at the preview size and is the session's second output
     * target.
     */
    private ImageReader imageReader;

    /**
     * Boxed copy of CONTROL_AF_AVAILABLE_MODES, searched by onConfigured to choose the autofocus
     * mode.
     */
    private Vector<Integer> focusModes;

    /**
     * Shared mutable request; every setting change (focus trigger, regions, flash) only takes
     * effect once setRepeatingRequest rebuilds a request from it.
     */
    private SCaptureRequest.Builder previewRequestBuilder;
    /**
     * Set in onConfigured and cleared in onClosed; while null, setRepeatingRequest does nothing.
     */
    private SCameraCaptureSession cameraCaptureSession;
    /**
     * The same callback instances serve every session and request.
     */
    private final CaptureSessionStateCallback captureSessionStateCallback = new CaptureSessionStateCallback();
    private final CaptureSessionCaptureCallback captureSessionCaptureCallback = new CaptureSessionCaptureCallback();

    /**
     * One permit: openCamera and closeCamera each take it, and DeviceStateCallback gives it back
     * on open, close, disconnect or error, so an open and a close never overlap.
     */
    private Semaphore cameraOpenCloseLock = new Semaphore(1);
    /**
     * Characteristics of the selected camera; null until setUpCameraOutputs succeeds, which
     * isFlashSupported checks.
     */
    private SCameraCharacteristics cameraCharacteristics;

    /**
     * Starts the background thread once the superclass is built, so backgroundHandler exists
     * before openCamera registers callbacks on it.
     */
    IxrerexCameraManagerSamsung(TextureView textureView, ICameraCallback cameraCallback, DeviceRotationManager rotationManager, boolean useFrontCamera, boolean enableFlash) throws Exception {
        super(textureView, cameraCallback, rotationManager, useFrontCamera, enableFlash);

        startBackgroundThread();
    }

    /**
     * Model names compared exactly against Build.MODEL; a match makes hasSupportedCamera return
     * false before the SDK is touched.
     */
    private static final String[] BLACKLIST = {
            "SC-04F", "SCL23", "SM-G900H", "SM-G9008W", "SM-G9009W", "SM-G900F", "SM-G900FQ",
            "SM-G900I", "SM-G900M", "SM-G900MD", "SM-G900T1", "SM-G900T4", "SM-G900R7",
            "SAMSUNG-SM-G900AZ", "SAMSUNG-SM-G900A", "SM-G900W8", "SM-G9006W", "SM-G900K",
            "SM-G900L", "SM-G900R6", "SM-G900S", "SM-G900P", "SM-S903VL", "SM-G900T",
            "SM-G900T3", "SM-G900R4", "SM-G900V", "SM-G900X", "SM-G906K", "SM-G906L", "SM-G906S",
            "SC-02G", "SM-G870F0", "SM-G870F", "SAMSUNG-SM-G870A", "SM-G870W", "SM-G900FD",
            "SM-G900FG", "SM-G860P", "SM-G901F",
            "SM-G800H", "SM-G800F", "SM-G800Y", "SM-G800R4", "SM-G903F", "NSM-G903M",
            "SM-G903W", "SM-G800HQ", "SM-G800M", "SAMSUNG-SM-G800A", "SM-G800X", "SM-G800Y"
    };

    /**
     * Returns true only on a Samsung device not in BLACKLIST whose first camera's best preview
     * output is at least 1920x1080; a best size of 1920x1080 passes, 1280x720 fails. A
     * CameraAccessException, NullPointerException or SsdkUnsupportedException yields false.
     */
    public static boolean hasSupportedCamera(Context context) {
        try {
            if (!SsdkVendorCheck.isSamsungDevice()) {
                return false;
            } else if (Arrays.asList(BLACKLIST).contains(Build.MODEL)) {
                return false;
            }

            SCamera camera = new SCamera();
            camera.initialize(context);
            SCameraManager manager = camera.getSCameraManager();

            // Only the first listed camera is checked, whatever way it faces.
            String cameraId = manager.getCameraIdList()[0];

            // Choose the sizes for camera preview
            SCameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
            StreamConfigurationMap map = characteristics.get(SCameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            Size previewSize = getBestPreviewSize(map.getOutputSizes(SurfaceTexture.class));
            // we need at least FullHD 1920x1080
            return previewSize.width >= 1920 && previewSize.height >= 1080;
        } catch (CameraAccessException | NullPointerException | SsdkUnsupportedException e) {
            return false;
        }
    }

    /**
     * Initializes a fresh SCamera on every call; any SDK or access failure is logged and reported
     * as 0 cameras.
     */
    public static int getNumberOfCameras(Context context) {
        try {
            SCamera camera = new SCamera();
            camera.initialize(context);
            SCameraManager manager = camera.getSCameraManager();
            return manager.getCameraIdList().length;
        } catch (CameraAccessException | SsdkUnsupportedException e) {
            Log.d(e.getMessage());
        }
        return 0;
    }

    /**
     * Returning false tells TextureView not to release the SurfaceTexture itself.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * A ready surface triggers the full open sequence at the view's current size and the device's
     * current rotation.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        openCamera(width, height, rotationManager.isPortrait(), rotationManager.getDisplayRotation());
    }

    /**
     * A size change only recomputes the transform and preview properties; the camera stays open.
     */
    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        configureTransform(width, height, rotationManager.isPortrait(), rotationManager.getDisplayRotation());
    }

    @Override
    public boolean isFlashSupported() {
        // FLASH_INFO_AVAILABLE is a Boolean, unboxed here once the characteristics exist.
        return cameraCharacteristics != null && cameraCharacteristics.get(SCameraCharacteristics.FLASH_INFO_AVAILABLE);
    }

    public int getOrientation() {
        return orientation;
    }

    @Override
    public boolean hasMultipleCameras() {
        // Queries the SDK afresh on each call rather than caching the count.
        return getNumberOfCameras(textureView.getContext()) > 1;
    }

    /**
     * Picks the first camera facing the requested way but does not reopen; the choice takes effect
     * on the next openCamera. If none matches, cameraId stays null and setUpCameraOutputs falls
     * back to the first camera. frontFacing is written for each camera examined and is set again
     * by setUpCameraOutputs from the camera actually opened.
     */
    @Override
    public void setCameraFacing(final boolean front) {
        this.cameraId = null;
        try {
            SCameraManager manager = getCameraManager();
            for (int i = 0; i < manager.getCameraIdList().length; i++) {
                SCameraCharacteristics characteristics = manager.getCameraCharacteristics(manager.getCameraIdList()[i]);
                frontFacing = characteristics.get(SCameraCharacteristics.LENS_FACING) == SCameraCharacteristics.LENS_FACING_FRONT;

                if (front && frontFacing) {
                    cameraId = manager.getCameraIdList()[i];
                    break;
                } else if (!front && characteristics.get(SCameraCharacteristics.LENS_FACING) == SCameraCharacteristics.LENS_FACING_BACK) {
                    cameraId = manager.getCameraIdList()[i];
                    break;
                }
            }
        } catch (CameraAccessException e) {
            cameraId = null;
            Log.printStackTrace(e);
        }
    }

    /**
     * Maps a 100x100 box around the touch point to sensor coordinates and sends it as the AF
     * region. The box goes through CameraUtils.surfaceToPreview, then is scaled into the active
     * array with CENTER fit and rotated by previewProperties.orientation about the array center.
     * Example: preview 1920x1080 into a 4032x3024 array scales by min(2.1, 2.8) = 2.1, giving a
     * 4032x2268 band offset 378 down.
     */
    @Override
    public void requestFocus(int x, int y) {
        try {
            Rect sensorArraySize = cameraCharacteristics.get(SCameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
            RectF src = new RectF(0, 0, previewSize.width, previewSize.height);
            RectF dst = new RectF(sensorArraySize);

            final Matrix resultMatrix = new Matrix();
            resultMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
            resultMatrix.postRotate(previewProperties.orientation, sensorArraySize.centerX(), sensorArraySize.centerY());

            RectF focusAreaF = new RectF();

            Rect focusArea = new Rect();
            resultMatrix.mapRect(focusAreaF, CameraUtils.surfaceToPreview(previewProperties, new Rect(x - 50, y - 50, x + 50, y + 50)));
            focusAreaF.roundOut(focusArea);

            // In manual-focus mode a tap starts an AF trigger; further taps are ignored until
            // onCaptureCompleted sees a locked AF state and clears focusing. In continuous modes
            // only the region is updated.
            boolean meteringRegionsSet = false;
            if (manualFocusEnabled) {
                if (focusing) {
                    return;
                } else {
                    focusing = true;
                }
                previewRequestBuilder.set(SCaptureRequest.CONTROL_AF_TRIGGER, SCameraMetadata.CONTROL_AF_TRIGGER_START);
            }

            // Only cameras that report at least one AF region get a region and a reissued request;
            // otherwise the builder change waits for the next setRepeatingRequest.
            if (cameraCharacteristics.get(SCameraCharacteristics.CONTROL_MAX_REGIONS_AF) != null && cameraCharacteristics.get(SCameraCharacteristics.CONTROL_MAX_REGIONS_AF) > 0) {
                MeteringRectangle[] focusRectangle = new MeteringRectangle[]{new MeteringRectangle(focusArea, MeteringRectangle.METERING_WEIGHT_MAX)};
                previewRequestBuilder.set(SCaptureRequest.CONTROL_AF_REGIONS, focusRectangle);
                meteringRegionsSet = true;
            }

            if (meteringRegionsSet) {
                setRepeatingRequest();
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
    }

    /**
     * Does nothing until a request builder exists or when the camera has no flash; flashOn records
     * the state for isFlashOn.
     */
    @Override
    public void setFlash(final boolean on) {
        if (previewRequestBuilder != null && isFlashSupported()) {
            flashOn = on;
            previewRequestBuilder.set(SCaptureRequest.FLASH_MODE, on ? SCameraMetadata.FLASH_MODE_TORCH : SCameraMetadata.FLASH_MODE_OFF);
            try {
                setRepeatingRequest();
            } catch (Exception e) {
                Log.printStackTrace(e);
            }
        }
    }

    /**
     * Clears the pause flag before reissuing the request, because setRepeatingRequest skips while
     * paused; if reissuing fails, the camera is reopened from scratch.
     */
    @Override
    public void startPreview() {
        if (cameraCaptureSession != null) {
            pausePreview = false;
            try {
                setRepeatingRequest();
            } catch (Exception e) {
                Log.printStackTrace(e);
                reinitCamera();
            }
        }
    }

    /**
     * Reopens with the view's current size and the device's current rotation.
     */
    @Override
    public void reinitCamera() {
        openCamera(textureView.getWidth(), textureView.getHeight(), rotationManager.isPortrait(), rotationManager.getDisplayRotation());
    }

    /**
     * Stops the repeating request. If the torch is on, it then sends one capture with flash off so
     * the torch goes out while the preview is stopped. pausePreview is set first so later
     * setRepeatingRequest calls and new frames stay blocked when pause is true.
     */
    @Override
    public void stopPreview(final boolean pause) {
        Log.d("stopPreview");
        if (cameraCaptureSession != null) {
            try {
                pausePreview = pause;
                cameraCaptureSession.stopRepeating();

                if (isFlashOn()) {
                    previewRequestBuilder.set(SCaptureRequest.FLASH_MODE, SCameraMetadata.FLASH_MODE_OFF);
                    cameraCaptureSession.capture(previewRequestBuilder.build(), captureSessionCaptureCallback, backgroundHandler);
                }
            } catch (Exception e) {
                Log.printStackTrace(e);
            }
        }
    }

    /**
     * Frames come from the ImageReader here, so there are no callback buffers to return.
     */
    @Override
    public void addCallbackBuffer() {
    }

    /**
     * Closes the camera with pause set, so no further frames are posted, before the background
     * thread that delivers its callbacks is stopped.
     */
    @Override
    public void destroy() {
        Log.d("destroy");
        closeCamera(true);
        stopBackgroundThread();
    }

    /**
     * Steps to the next id in the platform CameraManager list, wrapping around. With ids
     * ["0","1"]: "1" gives index 2, which equals the length and wraps to 0. A null or unlisted id
     * gives index 0. On an error cameraId is left as it was, and the camera is reopened either
     * way.
     */
    @Override
    public void changeCamera() {
        closeCamera(false);

        CameraManager manager = (CameraManager) textureView.getContext().getSystemService(Context.CAMERA_SERVICE);
        try {
            int i = 0;
            if (cameraId != null) {
                i = Arrays.asList(manager.getCameraIdList()).indexOf(cameraId) + 1;
                if (i == manager.getCameraIdList().length) {
                    i = 0;
                }
            }

            cameraId = manager.getCameraIdList()[i];
        } catch (Exception e) {
            Log.printStackTrace(e);
        }

        reinitCamera();
    }

    /*
     * Callbacks
     */

    private class DeviceStateCallback extends SCameraDevice.StateCallback {
        /**
         * The permit taken by openCamera must be returned before createCameraPreviewSession, which
         * takes the same single permit itself and would otherwise block forever.
         */
        @Override
        public void onOpened(SCameraDevice device) {
            cameraOpenCloseLock.release();
            cameraDevice = device;

            createCameraPreviewSession();
            // Stops here when no preview request was built, so neither the flash nor camera
            // availability is reported.
            if (previewRequestBuilder == null) {
                return;
            }

            // The torch setting is written into the builder; it reaches the camera through the
            // repeating request once a session is active.
            if (isFlashSupported() && enableFlashOnStartUp) {
                setFlash(true);
            }
            // onOpened runs on the background handler, so the availability callback is posted to
            // the view's UI thread.
            textureView.post(new Runnable() {
                @Override
                public void run() {
                    cameraCallback.onCameraAvailable(isFlashSupported());
                }
            });
        }

        @Override
        public void onClosed(SCameraDevice device) {
            Log.d("onClosed");
            // Returns the permit that closeCamera took before calling cameraDevice.close().
            cameraOpenCloseLock.release();
            SDKUtil.setUsageLogger(null);
            cameraDevice = null;
        }

        @Override
        public void onDisconnected(SCameraDevice device) {
            Log.d("onDisconnect");
            // Returns the permit and closes the lost device; errors from closing are ignored
            // because the device is already gone.
            cameraOpenCloseLock.release();
            try {
                device.close();
            } catch (Exception e) {
                //do nothing
            }
            cameraDevice = null;
        }

        @Override
        public void onError(SCameraDevice device, int error) {
            Log.d("onError");
            // Same cleanup as a disconnect, then reports the failure to the callback without an
            // exception.
            cameraOpenCloseLock.release();
            try {
                device.close();
            } catch (Exception e) {
                //do nothing
            }
            cameraDevice = null;

            cameraCallback.onCameraError(null);
        }
    }

    /**
     * Finishes a manual AF cycle: once the AF state locks, focused or not, it sends a CANCEL
     * trigger in the repeating request, resets the builder to IDLE so later rebuilds do not repeat
     * a trigger, and clears focusing so the next tap is accepted.
     */
    private class CaptureSessionCaptureCallback extends SCameraCaptureSession.CaptureCallback {
        @Override
        public void onCaptureCompleted(SCameraCaptureSession session, SCaptureRequest request, STotalCaptureResult result) {
            if (manualFocusEnabled && focusing) {
                Integer afState = result.get(SCaptureResult.CONTROL_AF_STATE);
                if (afState != null) {
                    if (afState == SCaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED || afState == SCaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED) {
                        previewRequestBuilder.set(SCaptureRequest.CONTROL_AF_TRIGGER, SCaptureRequest.CONTROL_AF_TRIGGER_CANCEL);
                        try {
                            setRepeatingRequest();
                        } catch (Exception e) {
                            Log.printStackTrace(e);
                        }
                        previewRequestBuilder.set(SCaptureRequest.CONTROL_AF_TRIGGER, SCaptureRequest.CONTROL_AF_TRIGGER_IDLE);
                        focusing = false;
                    }
                }
            }
        }
    }

    /**
     * Chooses AF mode in the order continuous video, continuous picture, auto, macro; the
     * continuous modes need no trigger, so manualFocusEnabled is false for them. With no listed
     * modes manual focus is enabled; with only other modes the template's AF mode and the flag are
     * left as they are.
     */
    private class CaptureSessionStateCallback extends SCameraCaptureSession.StateCallback {
        @Override
        public void onConfigured(SCameraCaptureSession session) {
            // A session that finishes configuring after the device has closed is ignored.
            if (cameraDevice == null) {
                return;
            }

            cameraCaptureSession = session;
            try {
                if (focusModes.contains(SCameraCharacteristics.CONTROL_AF_MODE_CONTINUOUS_VIDEO)) {
                    previewRequestBuilder.set(SCaptureRequest.CONTROL_AF_MODE, SCaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
                    manualFocusEnabled = false;
                } else if (focusModes.contains(SCameraCharacteristics.CONTROL_AF_MODE_CONTINUOUS_PICTURE)) {
                    previewRequestBuilder.set(SCaptureRequest.CONTROL_AF_MODE, SCaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                    manualFocusEnabled = false;
                } else if (focusModes.contains(SCameraCharacteristics.CONTROL_AF_MODE_AUTO)) {
                    previewRequestBuilder.set(SCaptureRequest.CONTROL_AF_MODE, SCaptureRequest.CONTROL_AF_MODE_AUTO);
                    manualFocusEnabled = true;
                } else if (focusModes.contains(SCameraCharacteristics.CONTROL_AF_MODE_MACRO)) {
                    previewRequestBuilder.set(SCaptureRequest.CONTROL_AF_MODE, SCaptureRequest.CONTROL_AF_MODE_MACRO);
                    manualFocusEnabled = true;
                } else if (focusModes.size() == 0) {
                    manualFocusEnabled = true;
                }

                previewRequestBuilder.set(SCaptureRequest.PHASE_AF_MODE, 1);
                // Auto exposure, auto white balance and no scene mode, then the preview starts.
                previewRequestBuilder.set(SCaptureRequest.CONTROL_AE_MODE, SCaptureRequest.CONTROL_AE_MODE_ON);
                previewRequestBuilder.set(SCaptureRequest.CONTROL_SCENE_MODE, SCaptureRequest.CONTROL_SCENE_MODE_DISABLED);
                previewRequestBuilder.set(SCaptureRequest.CONTROL_AWB_MODE, SCaptureRequest.CONTROL_AWB_MODE_AUTO);
                previewRequestBuilder.set(SCaptureRequest.CONTROL_MODE, SCaptureRequest.CONTROL_MODE_AUTO);
                setRepeatingRequest();
            } catch (Exception e) {
                Log.printStackTrace(e);
            }
        }

        @Override
        public void onConfigureFailed(SCameraCaptureSession session) {
            cameraCallback.onCameraError(null);
        }

        @Override
        public void onClosed(SCameraCaptureSession session) {
            // Clearing the field makes setRepeatingRequest a no-op until a new session is
            // configured.
            cameraCaptureSession = null;
        }
    }

    /*
     * Helper functions
     */

    @Override
    public void onImageAvailable(final ImageReader reader) {
        // Posts at most one ImageHandler at a time. Frames that arrive while one is pending stay
        // in the reader, and acquireLatestImage later keeps only the newest of them. Nothing is
        // posted while paused or after the background thread has stopped.
        try {
            Log.d("onImageAvailable");
            if (reader == null) {
                return;
            }

            if (backgroundHandler != null && imageHandler == null && !pausePreview) {
                Log.d("onImageAvailable - post ImageHandler");
                imageHandler = new ImageHandler(reader);
                backgroundHandler.post(imageHandler);
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
    }

    /**
     * Converts the newest YUV_420_888 image into an NV21 array (full Y plane followed by
     * interleaved V and U samples) and hands it to the callback on the background thread.
     */
    private class ImageHandler implements Runnable {

        private ImageReader reader;

        public ImageHandler(final ImageReader reader) {
            this.reader = reader;
        }

        @Override
        public void run() {
            Image image = null;
            try {
                if (reader == null) {
                    return;
                }

                try {
                    // Takes the newest image and drops older ones; if acquiring throws, it returns
                    // and the finally block still reopens the gate.
                    image = reader.acquireLatestImage();
                } catch (Exception e) {
                    return;
                }
                // Planes 0, 1 and 2 hold Y, U and V; row strides can exceed the width, so rows are
                // copied one at a time. The U plane's row and pixel strides are used for V as
                // well.
                ByteBuffer Y = image.getPlanes()[0].getBuffer();
                ByteBuffer U = image.getPlanes()[1].getBuffer();
                ByteBuffer V = image.getPlanes()[2].getBuffer();

                int Yb = image.getPlanes()[0].getRowStride();
                int UVb = image.getPlanes()[1].getRowStride();
                int Yr = image.getWidth();
                int Yh = image.getHeight();
                int UVr = image.getWidth() / 2;
                int UVh = image.getHeight() / 2;

                // Y takes width*height bytes and chroma half that; for 1920x1080 that is 2,073,600
                // + 1,036,800 = 3,110,400 bytes.
                byte[] data = new byte[Yr * Yh * 3 / 2];
                int offset = Yr * Yh;
                final int pixelStride = image.getPlanes()[1].getPixelStride();

                // copy the Y plane, then interleave V and U behind it (NV21 layout)
                for (int i = 0; i < Yh; i++) {
                    // Skips any row padding by positioning at the start of each stride-sized row
                    // before copying width bytes.
                    Y.position(i * Yb);
                    Y.get(data, i * Yr, Yr);
                    // Chroma has half as many rows, so only the first UVh iterations write it;
                    // each chroma row fills Yr bytes as UVr V,U pairs. A pixel stride of 1
                    // (planar) or 2 (semi-planar) both index correctly.
                    if (i < UVh) {
                        int Uoff = i * UVb;
                        for (int j = 0; j < UVr; j++) {
                            data[offset + i * Yr + j * 2] = V.get(Uoff + j * pixelStride);
                            data[offset + i * Yr + j * 2 + 1] = U.get(Uoff + j * pixelStride);
                        }
                    }
                }

                // The callback receives a new array for each frame.
                cameraCallback.onPreviewFrame(data);
            } catch (Exception e) {
                Log.printStackTrace(e);
            } finally {
                // Closing the image frees a slot in the two-image reader; clearing imageHandler
                // lets onImageAvailable post the next frame.
                try {
                    if (image != null) {
                        image.close();
                    }
                    Log.d("close Image");
                } catch (Exception e) {
                    Log.printStackTrace(e);
                }
                imageHandler = null;
            }
        }
    }

    /**
     * Creates the SCamera once and reuses it; synchronized so concurrent callers share one
     * instance. An SsdkUnsupportedException is rethrown as a CameraAccessException carrying its
     * type and message.
     */
    private synchronized SCameraManager getCameraManager() throws CameraAccessException {
        if (camera == null) {
            try {
                camera = new SCamera();
                camera.initialize(textureView.getContext());
            } catch (SsdkUnsupportedException e) {
                throw new CameraAccessException(e.getType(), e.getMessage());
            }
        }

        return camera.getSCameraManager();
    }

    /**
     * Starts from the last entry and replaces it with any choice at least as large in both
     * dimensions. For [4000x3000, 1920x1080] it starts at 1920x1080, takes 4000x3000, and keeps it
     * because 1920x1080 is not as large.
     */
    private static Size getBestPreviewSize(android.util.Size[] choices) {
        android.util.Size bestSize = choices[choices.length - 1];
        for (android.util.Size choice : choices) {
            if (choice.getWidth() >= bestSize.getWidth() && choice.getHeight() >= bestSize.getHeight()) {
                bestSize = choice;
            }
        }

        return new Size(bestSize.getWidth(), bestSize.getHeight());
    }

    /**
     * Starts from the first entry; a choice replaces it if it meets the requested size in both
     * dimensions or is at least as large as the current pick. For requested 1920x1080 and
     * [4032x3024, 1920x1080, 1280x720] the result is 1920x1080, since 1280x720 meets neither test.
     */
    private Size getRequestedPreviewSize(android.util.Size[] choices) {
        android.util.Size bestSize = choices[0];
        for (android.util.Size choice : choices) {
            if ((choice.getWidth() >= requestedSize.width && choice.getHeight() >= requestedSize.height) ||
                    (choice.getWidth() >= bestSize.getWidth() && choice.getHeight() >= bestSize.getHeight())) {
                bestSize = choice;
            }
        }

        return new Size(bestSize.getWidth(), bestSize.getHeight());
    }

    /**
     * Sets up member variables related to camera.
     */
    private void setUpCameraOutputs() {
        // On a CameraAccessException or NullPointerException, cameraId is reset to null.
        try {
            SCameraManager manager = getCameraManager();

            // Falls back to the first camera when none is chosen or the chosen id is not listed.
            if (cameraId == null || Arrays.asList(manager.getCameraIdList()).indexOf(cameraId) == -1) {
                // get first camera
                cameraId = manager.getCameraIdList()[0];
            }

            cameraCharacteristics = manager.getCameraCharacteristics(cameraId);

            int hardwareLevel = cameraCharacteristics.get(SCameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);

            frontFacing = cameraCharacteristics.get(SCameraCharacteristics.LENS_FACING) == SCameraCharacteristics.LENS_FACING_FRONT; //front facing

            orientation = cameraCharacteristics.get(SCameraCharacteristics.SENSOR_ORIENTATION);

            focusModes = new Vector<>();
            int[] modes = cameraCharacteristics.get(SCameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
            for (int mode : modes) {
                focusModes.add(mode);
            }

            StreamConfigurationMap map = cameraCharacteristics.get(SCameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);

            // With no requested size, 1920x1080 is the target.
            if (requestedSize == null) {
                requestedSize = new Size(1920, 1080);
            }
            previewSize = getRequestedPreviewSize(map.getOutputSizes(SurfaceTexture.class));

            // Two buffers are enough because ImageHandler always takes the newest image and closes
            // it.
            imageReader = ImageReader.newInstance(previewSize.width, previewSize.height, ImageFormat.YUV_420_888, 2);
            // The listener runs on the background handler, keeping frame handling off the UI
            // thread.
            imageReader.setOnImageAvailableListener(this, backgroundHandler);
        } catch (CameraAccessException e) {
            cameraId = null;
            Log.printStackTrace(e);
        } catch (NullPointerException e) {
            cameraId = null;
        }
    }

    /**
     * Opens the camera specified by {@link IxrerexCameraManagerSamsung#cameraId}.
     */
    private void openCamera(final int viewWidth, final int viewHeight, boolean portrait, int rotation) {
        // Outputs are set up first because configureTransform needs previewSize.
        this.setUpCameraOutputs();
        this.configureTransform(viewWidth, viewHeight, portrait, rotation);
        try {
            // Waits up to 2.5 seconds for a pending close; a timeout is reported through
            // onCameraError.
            if (!cameraOpenCloseLock.tryAcquire(2500, TimeUnit.MILLISECONDS)) {
                throw new Exception("Time out waiting to lock camera opening.");
            }

            try {
                getCameraManager().openCamera(cameraId, new DeviceStateCallback(), backgroundHandler);
            } catch (Exception e) {
                // If the open call itself fails, no device callback will return the permit, so it
                // is released here.
                cameraOpenCloseLock.release();
                throw e;
            }
        } catch (CameraAccessException e) {
            // Access failures are only logged; other failures, with interrupts wrapped, go to
            // onCameraError.
            Log.printStackTrace(e);
        } catch (Exception e) {
            if (e instanceof InterruptedException) {
                e = new RuntimeException("Interrupted while trying to lock camera closing.", e);
            }
            if (cameraCallback != null) {
                cameraCallback.onCameraError(e);
            }
        }
    }

    /**
     * Stops the preview, then takes the permit, which waits for any pending open to reach a device
     * callback. It aborts and closes the session and closes the device; the permit comes back in
     * onClosed. Without a device the permit is released directly. The reader is closed and nulled,
     * and setUpCameraOutputs creates a new one on the next open.
     */
    private void closeCamera(final boolean pause) {
        Log.d("closeCamera");
        try {
            stopPreview(pause);
            cameraOpenCloseLock.acquire();
            if (cameraCaptureSession != null) {
                Log.d("closeCamera - cameraCaptureSession");
                cameraCaptureSession.abortCaptures();
                cameraCaptureSession.close();
            }
            if (cameraDevice != null) {
                Log.d("closeCamera - cameraDevice");
                cameraDevice.close();
            } else {
                cameraOpenCloseLock.release();
            }
            if (imageReader != null) {
                Log.d("closeCamera - imageReader");
                imageReader.close();
                imageReader = null;
            }
        } catch (Exception e) {
            Log.d(" - exception:");
            Log.printStackTrace(e);
            if (e instanceof InterruptedException) {
                e = new RuntimeException("Interrupted while trying to lock camera closing.", e);
            }
            if (cameraCallback != null) {
                cameraCallback.onCameraError(e);
            }
        }
    }

    /**
     * Starts a background thread and its {@link Handler}.
     */
    private void startBackgroundThread() {
        // Does nothing if the thread is already running, so repeated calls are harmless.
        if (backgroundThread == null) {
            Log.d("startBackgroundThread");
            backgroundThread = new HandlerThread("CameraBackground");
            backgroundThread.start();
            backgroundHandler = new Handler(backgroundThread.getLooper());
        }
    }

    /**
     * Stops the background thread and its {@link Handler}.
     */
    private void stopBackgroundThread() {
        Log.d("stopBackgroundThread");
        if (backgroundThread != null) {
            try {
                Log.d("stopBackgroundThread - not null");
                // quitSafely lets messages already due finish, join waits for the thread to end,
                // and the handler is nulled so onImageAvailable stops posting.
                backgroundThread.quitSafely();
                backgroundThread.join();
                backgroundThread = null;
                backgroundHandler = null;
            } catch (Exception e) {
                Log.printStackTrace(e);
            }
        }
    }

    /**
     * Creates a new {@link SCameraCaptureSession} for camera preview.
     */
    private void createCameraPreviewSession() {
        try {
            try {
                // Holding the permit while building the session keeps closeCamera from tearing
                // down the device in the middle.
                cameraOpenCloseLock.acquire();

                SurfaceTexture texture = textureView.getSurfaceTexture();
                if (texture == null) {
                    throw new Exception("Texture is null");
                }

                // We configure the size of default buffer to be the size of camera preview we want.
                texture.setDefaultBufferSize(previewSize.width, previewSize.height);

                // This is the output Surface we need to start preview.
                Surface surface = new Surface(texture);

                if (cameraDevice != null) {
                    // We set up a CaptureRequest.Builder with the output Surface.
                    previewRequestBuilder = cameraDevice.createCaptureRequest(SCameraDevice.TEMPLATE_PREVIEW);
                    previewRequestBuilder.addTarget(surface);
                    // The reader is a second target, so each preview frame also reaches
                    // onImageAvailable.
                    previewRequestBuilder.addTarget(imageReader.getSurface());

                    // Here, we create a SCameraCaptureSession for camera preview.
                    cameraDevice.createCaptureSession(Arrays.asList(surface, imageReader.getSurface()), captureSessionStateCallback, null);
                } else {
                    throw new IllegalStateException("Camera is null");
                }
            } finally {
                // the lock is released before any error handling, so a reinit can acquire it again
                cameraOpenCloseLock.release();
            }
        } catch (CameraAccessException | IllegalStateException e) {
            // The builder is nulled so onOpened stops, then the camera is reopened; other errors,
            // such as a missing texture, are only logged.
            previewRequestBuilder = null;
            Log.printStackTrace(e);
            reinitCamera();
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
    }

    /**
     * A fresh request is built from the shared builder each time so the latest settings apply; it
     * does nothing without a session or while paused.
     */
    private void setRepeatingRequest() throws Exception {
        if (cameraCaptureSession != null && !pausePreview) {
            Log.d("setRepeatingRequest");
            cameraCaptureSession.setRepeatingRequest(previewRequestBuilder.build(), captureSessionCaptureCallback, backgroundHandler);
        }
    }

    /**
     * Configures the necessary {@link Matrix} transformation to `textureView`.
     * This method should not to be called until the camera preview size is determined in
     * openCamera, or until the size of `textureView` is fixed.

     * @param viewWidth  The width of `textureView`
     * @param viewHeight The height of `textureView`
     */
    private void configureTransform(int viewWidth, int viewHeight, boolean portrait, int rotation) {
        // Returns early until previewSize is known; each call replaces previewProperties.
        if (null == textureView || null == previewSize) {
            return;
        }

        previewProperties = new PreviewProperties();

        Matrix matrix = new Matrix();
        RectF viewRect = new RectF(0, 0, viewWidth, viewHeight);
        float centerX = viewRect.centerX();
        float centerY = viewRect.centerY();

        // Width and height are swapped so the landscape buffer matches the view's portrait layout;
        // the rectangle is then centered on the view.
        RectF bufferRect = new RectF(0, 0, previewSize.height, previewSize.width);
        bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY());
        matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL);

        float scale;
        // For 90 and 270 the scale covers the view and the rotation is 90*(rotation-2):
        // ROTATION_90 (1) gives -90 and ROTATION_270 (3) gives 90.
        if (Surface.ROTATION_90 == rotation || Surface.ROTATION_270 == rotation) {
            scale = Math.max(
                    (float) viewHeight / previewSize.height,
                    (float) viewWidth / previewSize.width);

            matrix.postScale(scale, scale, centerX, centerY);
            matrix.postRotate(90 * (rotation - 2), centerX, centerY);
        } else {
            scale = Math.max(
                    (float) viewHeight / previewSize.width,
                    (float) viewWidth / previewSize.height);

            matrix.postScale(scale, scale, centerX, centerY);
            if (Surface.ROTATION_180 == rotation) {
                // ROTATION_180 has the value 2, so this rotates by 180 degrees.
                matrix.postRotate(90 * rotation, centerX, centerY);
            }
        }

        textureView.setTransform(matrix);

        //calculate/correct Camera Preview dimensions on our primary TextureView
        float ratio;
        // ratio is the long side over the short side, so it is at least 1.
        if (viewWidth > viewHeight) {
            ratio = (float) viewWidth / viewHeight;
        } else {
            ratio = (float) viewHeight / viewWidth; //ratio >= 1
        }
        int realX = 0;
        int realY = 0;
        if (previewSize != null) {
            float previewRatio = (float) previewSize.width / previewSize.height; //previewRatio >= 1
            // In portrait the preview fills the view's width when it is relatively longer,
            // otherwise its height. View 1080x1920 and preview 1920x1080 give ratios of 1.777
            // each, so 1080x1920. A 1080x2340 view (ratio 2.167) gives 2340/1.777 = 1316 by 2340.
            if (portrait) {
                previewProperties.preview = new Size(previewSize.height, previewSize.width);
                if (previewRatio >= ratio) {
                    realX = viewWidth;
                    realY = (int) (((float) previewSize.width / previewSize.height) * viewWidth);
                } else if (previewRatio < ratio) {
                    realX = (int) (viewHeight / ((float) previewSize.width / previewSize.height));
                    realY = viewHeight;
                }
            } else {
                previewProperties.preview = new Size(previewSize.width, previewSize.height);
                // In landscape the preview fills the view's width when the view is relatively
                // wider, otherwise its height.
                if (previewRatio <= ratio) {
                    realX = viewWidth;
                    realY = (int) (viewWidth / ((float) previewSize.width / previewSize.height));
                } else if (previewRatio > ratio) {
                    realX = (int) (((float) previewSize.width / previewSize.height) * viewHeight);
                    realY = viewHeight;
                }
            }

            // Turns the display rotation into a counter-rotation; front cameras add 180, and the
            // sensor orientation is added modulo 360. Back sensor 90 at ROTATION_0 gives 90; front
            // sensor 270 at ROTATION_90 gives 270+180+270 = 720, so 0.
            int degressToRotate = 0;
            switch (rotation) {
                case Surface.ROTATION_0:
                    degressToRotate = 0;
                    break;
                case Surface.ROTATION_90:
                    degressToRotate = 270; //- 90
                    break;
                case Surface.ROTATION_180:
                    degressToRotate = 180;
                    break;
                case Surface.ROTATION_270:
                    degressToRotate = 90; //- 270
                    break;
            }

            if (frontFacing) {
                degressToRotate += 180;
            }

            //for camera images
            previewProperties.orientation = (degressToRotate + orientation) % 360;
            previewProperties.sensorRotation = orientation;
        }

        previewProperties.scaledPreview = new Size(realX, realY);
        previewProperties.surface = new Size(viewWidth, viewHeight);
        previewProperties.camera = new Size(previewSize.width, previewSize.height); //landscape dimensions
        previewProperties.frontFacing = frontFacing;
        // NV21 matches the layout ImageHandler builds from each YUV image.
        previewProperties.previewFormat = ImageFormat.NV21;
        previewProperties.isPortrait = portrait;

        // The callback is told on every transform update, including size changes without a reopen.
        if (cameraCallback != null) {
            cameraCallback.onPreviewAvailable(previewProperties);
        }
    }
}
