/*
 * Runs a Camera2 preview into a TextureView and passes each converted frame to a FrameProcessor.
 * The constructor opens the camera at once if the view's surface already exists, and otherwise
 * waits for the surface listener. openCamera picks a front-facing camera, sizes the view and a
 * FrameConverter from cached settings, and then opens the device. When the device opens, a preview
 * request targets both the view surface and the converter surface, and SessionCallback starts it
 * repeating once the session is configured. A one-permit semaphore keeps opening and closing from
 * overlapping, and the released flag blocks any reopen after teardown.
 */
package com.jalvolia.zoom.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.renderscript.Allocation;
import android.util.Log;
import android.util.Size;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

class CameraTwo extends CameraPreview {
  private static char[] decodeKey;
  static int callCounter = 1;
  private static long decodeSeed;
  static int callIndex;
  private static boolean bufferSizeSet;
  /**
   * Maps display rotation values 0 to 3 to the degrees 90, 0, 270 and 180.
   */
  private static final SparseIntArray ORIENTATIONS;

  static {
    // Must run first, because decodeString reads the seed and key table that this call fills, and
    // later static steps and constructors depend on decoding.
    checkStubSupport();
    int step = callCounter + 77;
    callIndex = step % 128;
    int parity = step % 2;
    bufferSizeSet = true;
    ORIENTATIONS = new SparseIntArray();
    ORIENTATIONS.append(0, 90);
    ORIENTATIONS.append(1, 0);
    ORIENTATIONS.append(2, 270);
    ORIENTATIONS.append(3, 180);
    step = callCounter + 91;
    callIndex = step % 128;
    parity = step % 2;
  }

  CaptureRequest.Builder requestBuilder;
  CameraCaptureSession captureSession;
  CameraDevice cameraDevice;
  private final CameraDevice.StateCallback deviceCallback;
  private final TextureView.SurfaceTextureListener surfaceListener;
  /**
   * Held weakly so the camera does not keep the activity alive; every callback that uses it checks
   * for null first.
   */
  private WeakReference<HostActivity> activityRef;
  private Code textureView;
  private Handler backgroundHandler;
  private HandlerThread backgroundThread;
  /**
   * Holds a single permit. openCamera takes it before opening, and the device callbacks return it
   * on open, disconnect or error. closeCamera also takes it, so a close waits for an open in
   * progress.
   */
  private Semaphore cameraLock = new Semaphore(1);
  /**
   * Set by setupPreview. It is null until outputs are set up and again after teardown; while it is
   * null, onOpened creates no session.
   */
  private FrameConverter preview;
  /**
   * Read from SENSOR_ORIENTATION in setUpCameraOutputs and sent with every frame, so the processor
   * knows how the image is rotated.
   */
  private int sensorOrientation;
  private final FrameConverter.FrameCallback previewCallback;
  /**
   * Either start2 or setupPreview may run first; whichever runs second attaches the frame listener
   * to the converter.
   */
  private boolean previewStarted = false;
  private String cameraId;
  /**
   * Set by the teardown in onResume; once it is true, openCamera returns without doing anything.
   */
  private boolean released = false;
  /**
   * Read by supportsMode, so that method needs setUpCameraOutputs to have run first.
   */
  private CameraCharacteristics characteristics;

  /**
   * The activity must be a HostActivity, because the cast below throws otherwise.
   */
  CameraTwo(Activity activity) throws CameraException {
    previewCallback = new FrameConverter.FrameCallback() {
      public final void onFrame(byte[] data, Size size) {
        // Frames are dropped when no processor is attached or when it reports that it is not
        // processing.
        FrameProcessor currentFrameProcessor = (FrameProcessor) CameraTwo.this.viewRef.get();
        if (currentFrameProcessor != null) {
          if (!currentFrameProcessor.isProcessing()) {
            return;
          }
          currentFrameProcessor.processFrame(data, size.getWidth(), size.getHeight(), CameraTwo.this.sensorOrientation, true);
        }
      }
    };
    deviceCallback = new CameraDevice.StateCallback() {
      public final void onOpened(CameraDevice cameraDevice) {
        // Returns the permit taken in openCamera, so a later closeCamera does not have to wait the
        // full timeout.
        CameraTwo.this.cameraLock.release();
        CameraTwo.this.cameraDevice = cameraDevice;
        try {
          // Without a converter there is no second surface, so the device stays open without a
          // session.
          if (CameraTwo.this.preview == null) return;
          SurfaceTexture surfaceTexture = CameraTwo.this.textureView.getSurfaceTexture();
          if ((!bufferSizeSet ? 0 : 1) == 0) {
            int step = callIndex + 73;
            callCounter = step % 128;
            if (surfaceTexture == null) {
              throw new AssertionError();
            }
          }

          // The view's buffer takes the cached settings size, so texture frames arrive at that
          // resolution.
          CameraSettings settings = getCachedSettings();
          surfaceTexture.setDefaultBufferSize(settings.width, settings.height);
          Surface surface = new Surface(surfaceTexture);
          Surface surface2 = CameraTwo.this.preview.getSurface();
          // Template 1 is the preview template. Both the on-screen surface and the converter
          // receive every frame produced by this one request.
          CameraTwo.this.requestBuilder = CameraTwo.this.cameraDevice.createCaptureRequest(1);
          CameraTwo.this.requestBuilder.addTarget(surface);
          CameraTwo.this.requestBuilder.addTarget(surface2);
          // Control mode 1 is auto and face detection mode 0 is off; auto exposure and white
          // balance stay unlocked.
          CameraTwo.this.requestBuilder.set(CaptureRequest.CONTROL_MODE, 1);
          CameraTwo.this.requestBuilder.set(CaptureRequest.CONTROL_SCENE_MODE, 11);
          CameraTwo.this.requestBuilder.set(CaptureRequest.CONTROL_AWB_LOCK, false);
          CameraTwo.this.requestBuilder.set(CaptureRequest.CONTROL_AE_LOCK, false);
          CameraTwo.this.requestBuilder.set(CaptureRequest.STATISTICS_FACE_DETECT_MODE, 0);
          // The session's output list must include every surface the request targets. With a null
          // handler, session callbacks run on the calling thread's looper.
          CameraTwo.this.cameraDevice.createCaptureSession(Arrays.asList(surface, surface2), new SessionCallback(CameraTwo.this), (Handler)null);
          int step = callCounter + 63;
          callIndex = step % 128;
          int parity = step % 2;
        } catch (CameraAccessException error) {
          ErrorReporter.reportThrowable(error);
        }
      }

      public final void onDisconnected(CameraDevice cameraDevice) {
        CameraTwo.this.cameraLock.release();
        // The device is closed and dropped, but captureSession is not cleared here.
        cameraDevice.close();
        CameraTwo.this.cameraDevice = null;
      }

      public final void onError(CameraDevice cameraDevice, int error) {
        Log.e("ZoomSDK", "Camera2 device error: " + error);
        CameraTwo.this.cameraLock.release();
        cameraDevice.close();
        CameraTwo.this.cameraDevice = null;
        // Besides closing the device, the error code is passed on to the host activity as text.
        HostActivity hostActivity = (HostActivity)CameraTwo.this.activityRef.get();
        if(hostActivity != null) {
          hostActivity.onCameraError("Camera2 device error: "+error);
        }
      }
    };
    surfaceListener = new TextureView.SurfaceTextureListener() {
      public final void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // If the activity is gone, the camera is not opened.
        HostActivity hostActivity = (HostActivity)CameraTwo.this.activityRef.get();
        if(hostActivity == null) {
          return;
        }
        try {
          // Any failure during open is reported, and its message goes to the host activity instead
          // of being thrown from the callback.
          CameraTwo.this.openCamera(hostActivity, width, height);
        } catch (Throwable e) {
          ErrorReporter.reportThrowable(e);
          hostActivity.onCameraError(e.getMessage());
        }
      }

      public final void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        // Recomputes the view matrix for the new surface size.
        CameraTwo.this.configureTransform(width, height);
      }

      public final boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        try {
          // Close errors are ignored. Returning true lets the TextureView release the
          // SurfaceTexture itself.
          CameraTwo.this.closeCamera();
        } catch (Exception e) {
        }

        return true;
      }

      public final void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
      }
    };
    activityRef = new WeakReference<>((HostActivity) activity);
    textureView = new Code(activity);

    // The handler thread serves only the tasks that onPause and release2 post. Camera open and
    // session callbacks are not run on it, because they pass a null handler.
    this.backgroundThread = new HandlerThread(decodeString('\u03d2', 16, 373).intern());
    this.backgroundThread.start();
    this.backgroundHandler = new Handler(this.backgroundThread.getLooper());
    // If the surface already exists, no availability callback will arrive, so the camera opens
    // directly; otherwise the listener opens it later.
    if (this.textureView.isAvailable()) {
      this.openCamera(activity, this.textureView.getWidth(), this.textureView.getHeight());
    } else {
      this.textureView.setSurfaceTextureListener(this.surfaceListener);
    }

  }

  /**
   * Marks the preview as started, at most once. Both parity branches do the same thing: they
   * attach the frame callback when a converter exists.
   */
  final void start2() {
    if ((!this.previewStarted ? 0 : 1) != 1) {
      int step = callCounter + 77;
      callIndex = step % 128;
      if ((step % 2 != 0 ? 84 : 34) != 34) {
        this.previewStarted = true;
        if (this.preview == null) {
          return;
        }
      } else {
        this.previewStarted = true;
        if ((this.preview != null ? 59 : 18) != 59) {
          return;
        }
      }

      this.preview.setListener(this.previewCallback);
      step = callIndex + 89;
      callCounter = step % 128;
      int parity = step % 2;
    }
  }

  /**
   * Tears everything down. It stops the background thread, closes the camera and releases the
   * converter. It then sets released, so a later surface callback cannot reopen the camera.
   */
  public final void onResume() {
    int step = callCounter + 69;
    callIndex = step % 128;
    int parity = step % 2;
    if (this.backgroundThread != null) {
      this.backgroundThread.quitSafely();

      try {
        // join waits for the looper to finish before the handler is cleared. If the wait is
        // interrupted, both the thread and handler references are kept.
        this.backgroundThread.join();
        this.backgroundThread = null;
        this.backgroundHandler.removeCallbacksAndMessages((Object)null);
        this.backgroundHandler = null;
      } catch (InterruptedException e) {
        ErrorReporter.reportThrowable(e);
      }
    }

    try {
      // Close failures are ignored, so the converter is still released.
      closeCamera();
    } catch (Exception e) {
    }

    if (this.preview != null) {
      this.preview.clearListener();
      this.preview.release();
      this.preview = null;
      step = callCounter + 47;
      callIndex = step % 128;
      parity = step % 2;
    }

    this.released = true;
  }

  /**
   * Returns the same texture view on every call.
   */
  public final View createView() {
    int counter = callCounter;
    int step = counter + 107;
    callIndex = step % 128;

    View view = this.textureView;

    counter = counter + 43;
    callIndex = counter % 128;

    return view;
  }

  /**
   * Chooses the converter's frame size from the sizes the camera offers for Allocation output.
   */
  private void setupPreview(Context context, StreamConfigurationMap streamMap) {
    Size[] sizes = streamMap.getOutputSizes(Allocation.class);
    // Sorted ascending by area, so the loop meets smaller sizes first.
    Arrays.sort(sizes, new SizeAreaComparator());
    Size target = new Size(640, 360);
    float currentRatio = (float)CameraPreview.getCachedSettings().width / CameraPreview.getCachedSettings().height;
    int area = target.getWidth() * target.getHeight();
    // A size qualifies if its area lies between 640x360 (230400 pixels) and four times that
    // (921600 pixels).
    int maxArea = area * 4;
    Size selected = null;
    int sizeCount = sizes.length;
    int step = callCounter + 103;
    callIndex = step % 128;
    int parity = step % 2;
    int index = 0;
    do {
      if ((index < sizeCount ? 70 : 54) == 54) {
        break;
      }

      Size candidate = sizes[index];
      int candidateArea = candidate.getHeight() * candidate.getWidth();
      // Sizes wider than 3:1 are skipped.
      if (candidateArea >= area && (candidateArea <= maxArea ? 1 : 0) != 0) {
        float candidateRatio = (float)candidate.getWidth() / (float)candidate.getHeight();
        if ((!(candidateRatio > 3.0F) ? 90 : 50) == 90) {
          // A qualifying size whose ratio exactly equals the cached ratio wins at once. Otherwise
          // each later qualifying size replaces the previous pick, which leaves the largest.
          // Example: with a cached 1280x720 (ratio 1.7777778), 640x480 is kept first, then
          // 1280x720 matches and ends the scan.
          if ((candidateRatio != currentRatio ? 72 : 39) != 72) {
            selected = candidate;
            break;
          }

          selected = candidate;
        }
      }

      ++index;
    } while(true);

    Size chosen;
    if(selected!= null) {
      chosen = selected;
    } else {
      // If no size qualified, 640x360 is requested anyway.
      chosen = target;
    }
    FrameConverter converter;
    try {
      converter = new FrameConverter(context, chosen);
      this.preview = converter;
      // The frame callback is attached here only if start2 has already run; otherwise start2
      // attaches it later.
      if (!this.previewStarted) return;

      int listenerStep = callIndex + 77;
      callCounter = listenerStep % 128;
      this.preview.setListener(this.previewCallback);
    } catch (Throwable error) {
      // Converter failures are reported and logged, then rethrown, which aborts openCamera.
      ErrorReporter.reportThrowable(error);
      decodeString('\uf7dd', 11, 0).intern();
      decodeString('\0', 30, 11).intern();
      DimensionUtils.logMessage(error.getMessage());
      throw error;
    }

  }

  /**
   * Posts a task to the background thread that reissues the repeating request with auto exposure
   * unlocked. It does nothing after teardown, when the handler is gone, and the posted task does
   * nothing before a session exists.
   */
  protected final void onPause() {
    int step = callIndex + 43;
    callCounter = step % 128;
    if (this.backgroundHandler == null) {
      return;
    }

    this.backgroundHandler.post(new Runnable() {
      public final void run() {
        if (CameraTwo.this.captureSession == null) {
          return;
        }
        CameraTwo.this.requestBuilder.set(CaptureRequest.CONTROL_AE_LOCK, false);
        CaptureRequest captureRequest = CameraTwo.this.requestBuilder.build();

        try {
          CameraTwo.this.captureSession.setRepeatingRequest(captureRequest, (CameraCaptureSession.CaptureCallback)null, (Handler)null);
          int counterStep = callIndex + 39;
          callCounter = counterStep % 128;
          counterStep += 115;
          callIndex = counterStep % 128;
        } catch (CameraAccessException e) {
          e.printStackTrace();
        }

      }
    });
    step = callIndex + 37;
    callCounter = step % 128;
    int parity = step % 2;
  }

  /**
   * Does the same as onPause: it posts a reissue of the repeating request with auto exposure
   * unlocked, but only while the background handler exists.
   */
  protected final void release2() {
    int step = callIndex + 3;
    callCounter = step % 128;
    if (this.backgroundHandler == null) {
      return;
    }

    this.backgroundHandler.post(new Runnable() {
      public final void run() {
        if (CameraTwo.this.captureSession == null) {
          return;
        }
        CameraTwo.this.requestBuilder.set(CaptureRequest.CONTROL_AE_LOCK, false);
        CaptureRequest captureRequest = CameraTwo.this.requestBuilder.build();

        try {
          CameraTwo.this.captureSession.setRepeatingRequest(captureRequest, (CameraCaptureSession.CaptureCallback)null, (Handler)null);
          int counterStep = callIndex + 39;
          callCounter = counterStep % 128;
          counterStep += 115;
          callIndex = counterStep % 128;
        } catch (CameraAccessException e) {
          e.printStackTrace();
        }

      }
    });
    step = callIndex + 57;
    callCounter = step % 128;
    int parity = step % 2;
  }

  /**
   * Chooses the camera, sizes the view and builds the converter. openCamera relies on it to set
   * cameraId before the device is opened.
   */
  private void setUpCameraOutputs(Activity activity) throws CameraAccessException, CameraException {
    int step = callCounter + 31;
    callIndex = step % 128;
    CameraTwo.CameraInfo cameraInfo = findCamera(activity);

    if (cameraInfo == null) {
      throw new CameraException(decodeString('\0', 30, 41).intern());
    }

    String cameraId = cameraInfo.cameraId;
    CameraCharacteristics characteristics = cameraInfo.characteristics;
    StreamConfigurationMap map = cameraInfo.streamMap;
    activity.getWindowManager().getDefaultDisplay().getRotation();
    // Camera2 reports this key as a rotation in degrees.
    this.sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
    Point displaySize = new Point();
    activity.getWindowManager().getDefaultDisplay().getSize(displaySize);
    Point realSize = new Point();
    activity.getWindowManager().getDefaultDisplay().getRealSize(realSize);
    CameraSettings finalSettings = getCachedSettings();
    int orientationStep;
    // In landscape the view keeps width:height, and in portrait the two are swapped. brightness
    // gets the reciprocal ratio; for example, a cached 1280x720 in landscape gives 720/1280 =
    // 0.5625.
    if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
      this.textureView.setAspectRatio(finalSettings.width, finalSettings.height);
      brightness = (float)finalSettings.height / (float)finalSettings.width;
      orientationStep = callCounter + 37;
    } else {
      this.textureView.setAspectRatio(finalSettings.height, finalSettings.width);
      brightness = (float)finalSettings.width / (float)finalSettings.height;
      orientationStep = callCounter + 119;
    }

    callIndex = orientationStep % 128;
    int parity = orientationStep % 2;
    // setupPreview runs before cameraId and characteristics are stored, so if it throws, these
    // fields keep their earlier values.
    this.setupPreview(activity, map);
    this.cameraId = cameraId;
    this.characteristics = characteristics;
  }

  /**
   * Returns the first listed camera that has a stream configuration map and whose LENS_FACING is 0
   * (front) or not reported. Other facings are skipped except on the special single-camera device.
   */
  private static CameraTwo.CameraInfo findCamera(Context context) throws CameraException {
    int step = callIndex + 73;
    callCounter = step % 128;
    int parity = step % 2;
    CameraManager manager = (CameraManager)context.getSystemService(decodeString('\0', 6, 71).intern());

    String[] cameraIds;
    try {
      cameraIds = manager.getCameraIdList();
    } catch (CameraAccessException e) {
      throw new CameraException(e);
    }

    // On one particular model that has exactly one camera, the facing filter is lifted, so that
    // camera is used whichever way it faces.
    boolean limitedDevice = Build.MODEL.equals(decodeString('\0', 15, 77).intern()) && cameraIds.length == 1;
    Throwable lastError = null;
    for(String cameraID : cameraIds) {
      step = callIndex + 1;
      callCounter = step % 128;
      parity = step % 2;

      CameraCharacteristics cameraCharacteristics;
      try {
        cameraCharacteristics = manager.getCameraCharacteristics(cameraID);
      } catch (CameraAccessException error) {
        // A camera whose characteristics cannot be read is skipped, and its error is kept for the
        // final exception.
        lastError = error;
        decodeString('\u814f', 7, 92).intern();
        decodeString('\u65c2', 7, 99).intern();
        decodeString('\0', 24, 106).intern();
        error.getMessage();
        continue;
      }

      Integer facing = (Integer) cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);
      if (facing != null) {
        int facingStep = callCounter + 1;
        callIndex = facingStep % 128;
        int facingParity = facingStep % 2;
        if (facing != 0 && !limitedDevice) {
          continue;
        }
      }

      StreamConfigurationMap streamConfigurationMap = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
      if (streamConfigurationMap != null) {
        Integer cameraSupportLevel = (Integer) cameraCharacteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
        CameraInfo cameraInfo = new CameraInfo();

        cameraInfo.cameraId = cameraID;
        cameraInfo.characteristics = cameraCharacteristics;
        cameraInfo.streamMap = streamConfigurationMap;
        // The legacy hardware level is recorded, so isLimitedDevice can report it.
        if (cameraSupportLevel == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY) {
          int levelStep = callIndex + 57;
          callCounter = levelStep % 128;
          cameraInfo.legacyDevice = true;

          levelStep = callIndex + 121;
          callCounter = levelStep % 128;
          int levelParity = levelStep % 2;
        }

        return cameraInfo;
      }
    }
    // If no camera matched and some lookup failed, the last failure is thrown. If no lookup
    // failed, null tells callers that no matching camera exists.
    if (lastError != null) {
      throw new CameraException(decodeString('\0', 24, 130).intern(), lastError);
    } else {
      return null;
    }
  }

  /**
   * True only when a matching camera is found and it runs at the legacy hardware level. It is
   * false when no camera matches.
   */
  static boolean isLimitedDevice(Context context) throws CameraException {
    int step = callCounter + 15;
    callIndex = step % 128;
    int parity = step % 2;
    CameraTwo.CameraInfo cameraInfo = findCamera(context);
    if (cameraInfo != null) {
      step = callIndex + 43;
      callCounter = step % 128;
      if (cameraInfo.legacyDevice) {
        return true;
      }
    }

    step = callCounter + 95;
    callIndex = step % 128;
    parity = step % 2;
    return false;
  }

  /**
   * The order matters: setUpCameraOutputs supplies the camera id and converter, and
   * configureTransform needs the cached settings, both before the device is opened. After teardown
   * the method returns silently.
   */
  private void openCamera(Activity activity, int width, int height) throws CameraException {
    int step = callIndex + 119;
    callCounter = step % 128;
    if (this.released) {
      return;
    }

    // The permission must already be granted; this method only checks it and throws if it is
    // missing.
    if (ActivityCompat.checkSelfPermission(activity, decodeString('\u8ee0', 25, 154).intern()) != 0) {
      throw new CameraException(decodeString('\u6814', 25, 179).intern());
    }

    try {
      this.setUpCameraOutputs(activity);
    } catch (CameraAccessException e) {
      throw new CameraException(e.getMessage());
    }

    this.configureTransform(width, height);
    CameraManager manager = (CameraManager)activity.getSystemService(decodeString('\0', 6, 71).intern());
    if (manager == null) {
      throw new CameraException(decodeString('\0', 33, 204).intern());
    }

    try {
      // Waits up to 2.5 s for an earlier open or close to finish. The permit stays taken until a
      // device callback returns it.
      if (!this.cameraLock.tryAcquire(2500L, TimeUnit.MILLISECONDS)) {
        throw new CameraException(decodeString('\u19a7', 40, 237).intern());
      }
    } catch (InterruptedException e) {
      ErrorReporter.reportThrowable(e);
      throw new CameraException(decodeString('\0', 48, 277).intern(), e);
    }

    step = callCounter + 35;
    callIndex = step % 128;
    int parity = step % 2;

    try {
      // If openCamera itself throws, no device callback will come, so the permit is returned here.
      manager.openCamera(this.cameraId, this.deviceCallback, (Handler)null);
    } catch (Exception e) {
      this.cameraLock.release();
      throw new CameraException(e.getMessage());
    }
  }

  /**
   * Closes the session before the device. It waits up to 10 s for the permit; if the permit cannot
   * be had, the close still goes ahead, and the permit is released only if it was taken.
   */
  private void closeCamera() throws CameraException {
    boolean acquired;
    try {
      acquired = this.cameraLock.tryAcquire(10L, TimeUnit.SECONDS);
      int step = callIndex + 75;
      callCounter = step % 128;
      int parity = step % 2;
    } catch (InterruptedException e) {
      ErrorReporter.reportThrowable(e);
      acquired = false;
    }

    try {
      if (this.captureSession != null) {
        this.captureSession.close();
        this.captureSession = null;
        int step = callIndex + 93;
        callCounter = step % 128;
        int parity = step % 2;
      }

      if(this.cameraDevice != null) {
        this.cameraDevice.close();
        this.cameraDevice = null;
      }
    } catch (Exception e) {
      // Whatever fails, a permit taken above is returned before the error is thrown, so later
      // opens are not blocked.
      if (acquired) {
        this.cameraLock.release();
      }
      throw new CameraException(decodeString('\0', 48, 325).intern(), e);
    } catch (Throwable t) {
      if (acquired) {
        this.cameraLock.release();
      }
      throw t;
    }

    // Returns the permit after a successful close, but only if it was taken.
    if ((acquired ? 72 : 66) != 66) {
      int step = callCounter + 67;
      callIndex = step % 128;
      this.cameraLock.release();
    }
  }

  /**
   * Scans the int array stored under key for mode, returning true on the first match. It is false
   * when the key has no value.
   */
  boolean supportsMode(CameraCharacteristics.Key<int[]> key, int mode) {
    int[] modes = (int[])this.characteristics.get(key);
    if ((modes != null ? 1 : 0) != 0) {
      int modeCount = modes.length;
      int index = 0;

      do {
        if ((index < modeCount ? 74 : 53) == 53) {
          break;
        }

        int counter = callCounter;
        int step = counter + 105;
        callIndex = step % 128;
        int parity = step % 2;
        if (modes[index] == mode) {
          counter += 69;
          callIndex = counter % 128;
          return true;
        }

        ++index;
        counter += 45;
        callIndex = counter % 128;
        parity = counter % 2;
      } while(true);
    }

    return false;
  }

  /**
   * Sets the TextureView matrix for the current display rotation. It does nothing when the host
   * activity is gone.
   */
  private void configureTransform(int width, int height) {
    int step = callCounter + 47;
    callIndex = step % 128;
    int parity = step % 2;
    HostActivity hostActivity = (HostActivity)this.activityRef.get();
    CameraSettings finalSettings = getCachedSettings();
    if (((this.textureView != null) & (finalSettings != null)) == true) {
      step = callCounter + 11;
      callIndex = step % 128;
      parity = step % 2;
      if (hostActivity != null) {
        int rotation = hostActivity.getWindowManager().getDefaultDisplay().getRotation();
        Matrix matrix = new Matrix();
        RectF viewRect = new RectF(0.0F, 0.0F, (float)width, (float)height);
        // The buffer rect swaps the cached width and height.
        RectF bufferRect = new RectF(0.0F, 0.0F, (float)finalSettings.height, (float)finalSettings.width);
        float centerX = viewRect.centerX();
        float centerY = viewRect.centerY();
        if (1 == rotation || 3 == rotation) {
          bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY());
          matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL);
          // Scales up until the cached size covers the view on both axes. Example: a 1920x1080
          // view with cached 1280x720 gives max(1080/720, 1920/1280) = 1.5.
          float scale = Math.max((float)height / (float)finalSettings.height, (float)width / (float)finalSettings.width);
          matrix.postScale(scale, scale, centerX, centerY);
          // Rotation 1 turns the image -90 degrees and rotation 3 turns it 90. Rotation 2 only
          // turns it 180, and rotation 0 leaves the identity matrix.
          matrix.postRotate((float)((rotation - 2) * 90), centerX, centerY);
          step = callIndex + 33;
          callCounter = step % 128;
          parity = step % 2;
        } else if (2 == rotation) {
          step = callIndex + 71;
          callCounter = step % 128;
          matrix.postRotate(180.0F, centerX, centerY);
        }

        this.textureView.setTransform(matrix);
      }
    }

  }

  /**
   * Width over height of chooseOptimalSize; for example, 1920x1080 gives about 1.78.
   */
  static float getAspectRatio(Activity activity) throws CameraException {
    int step = callCounter + 17;
    callIndex = step % 128;
    CameraSettings settings = chooseOptimalSize(activity);
    float ratio = (float)settings.width / (float)settings.height;

    step = callIndex + 17;
    callCounter = step % 128;
    return ratio;
  }

  public static CameraSettings chooseOptimalSize(Context context) throws CameraException {
    // Minimum aspect ratios tried in turn until a fitting size is found
    float[] aspectRatios = new float[]{1.7F, 1.6F, 1.5F, 1.4F, 1.3F};
    List sizeCollector = new ArrayList();
    // Throws if no matching camera exists; later steps need its stream map.
    CameraTwo.CameraInfo cameraInfo = findCamera(context);
    if (cameraInfo == null) {
      throw new CameraException(decodeString('\0', 30, 41).intern());
    }

    Size[] sizeList = cameraInfo.streamMap.getOutputSizes(SurfaceTexture.class);
    if (sizeList.length == 0) {
      throw new CameraException(decodeString('\ub04b', 33, 389).intern());
    }

    // Sorted descending by area, so index 0 is the largest size and the first size collected is
    // the largest that passes.
    Arrays.sort(sizeList, new Comparator<Size>() {
      public final int compare(Size currentSize, Size previousSize) {
        return previousSize.getWidth() * previousSize.getHeight() - currentSize.getWidth() * currentSize.getHeight();
      }
    });
    // Records the largest size as width, a one-character separator, then height.
    CameraPreview.statusMessage = sizeList[0].getWidth() + decodeString('\ud439', 1, 422).intern() + sizeList[0].getHeight();
    Point realSize = new Point();
    DimensionUtils.getWindowManager(context).getDefaultDisplay().getRealSize(realSize);

    for (int ratioIndex = 0; ratioIndex < aspectRatios.length; ++ratioIndex) {
      float minRatio = aspectRatios[ratioIndex];

      for (int currentIndex = 0; currentIndex < sizeList.length; ++currentIndex) {
        Size curSize = sizeList[currentIndex];
        float sizeWidth = (float)curSize.getWidth();
        float sizeHeight = (float)curSize.getHeight();

        if (!(sizeWidth > 1920.0F)) {
          int step = callIndex + 93;
          callCounter = step % 128;

          if (!(sizeHeight > 1080.0F)) {
            float ratio = sizeWidth / sizeHeight;
            // A size passes if its ratio is between the current floor and 1.9 and its width is
            // between 640 and 1920.
            if (!(ratio < minRatio) && !(ratio > 1.9F) && !(sizeWidth < 640.0F) && !(sizeWidth > 1920.0F)) {
              step += 97;
              callIndex = step % 128;
              // Width is compared with the display's y and height with its x. On a 1080x2340
              // portrait display, 1920x1080 fits because 1920 <= 2340 and 1080 <= 1080.
              if (!(sizeWidth > (float)realSize.y) && !(sizeHeight > (float)realSize.x)) {
                int addStep = callIndex + 121;
                callCounter = addStep % 128;
                sizeCollector.add(curSize);
              }
            }
          }
        }

        int nextStep = callIndex + 121;
        callCounter = nextStep % 128;
      }

      // Stops at the first ratio floor that yields any size, so wider ratios are preferred.
      if (sizeCollector.size() > 0) {
        break;
      }

      int ratioStep = callIndex + 81;
      callCounter = ratioStep % 128;
    }

    if (sizeCollector.size() > 0) {
      return new CameraSettings(((Size) sizeCollector.get(0)).getWidth(), ((Size)sizeCollector.get(0)).getHeight());
    } else {
      // If no size passes any filter, the largest size is used.
      CameraSettings finalSettings = new CameraSettings(sizeList[0].getWidth(), sizeList[0].getHeight());
      int step = callIndex + 5;
      callCounter = step % 128;
      int parity = step % 2;
      return finalSettings;
    }
  }

  // Rebuilds a string from the key table, the seed and the given key char
  private static String decodeString(char key, int length, int offset) {
    char[] chars = new char[length];
    int index = 0;
    while (index < length) {
      int counter = callIndex;
      int step = counter + 51;
      callCounter = step % 128;
      int parity = step % 2;
      chars[index] = (char) (int) (decodeKey[offset + index] ^ index * decodeSeed ^ key);
      index++;
      step = counter + 75;
      callCounter = step % 128;
      parity = step % 2;
    }

    return new String(chars);
  }

  /**
   * Sets the seed and table that decodeString reads; the static initializer calls it before any
   * decoding.
   */
  static void checkStubSupport() {
    decodeSeed = -795085699337948345L;
    decodeKey = new char[]{};
  }

  /**
   * Touch events change nothing but the static counters.
   */
  final void onTouch(MotionEvent event, ViewGroup group) {
    int step = callIndex + 19;
    callCounter = step % 128;
    int parity = step % 2;
  }

  /**
   * Changes only the static counters; the preview is not paused or resumed here.
   */
  final void setPaused(boolean paused) {
    int step = callIndex + 59;
    callCounter = step % 128;
  }

  /**
   * The listener is not stored; only the static counters change.
   */
  final void setFrameListener(CameraPreview.FrameListener listener) {
    int step = callIndex + 75;
    callCounter = step % 128;
    int parity = step % 2;
  }

  /**
   * Holder that findCamera returns: the camera id, its characteristics and stream map, and whether
   * the camera runs at the legacy hardware level.
   */
  static final class CameraInfo {
    StreamConfigurationMap streamMap;
    CameraCharacteristics characteristics;
    String cameraId;
    boolean legacyDevice;

    private CameraInfo() {
      this.legacyDevice = false;
    }
  }
}
