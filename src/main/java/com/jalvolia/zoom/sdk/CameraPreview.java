/*
 * Abstract base for camera previews: createPreview loads and caches the camera settings, picks a
 * concrete preview class from the stub check, the legacy flag and the device model test, then adds
 * its view full-size and centered in the given parent. The cached settings and sizeRatio are
 * static and shared by every instance, and synchronized loadSettings and getCachedSettings read
 * and write them. After construction, attach binds a FrameProcessor through a weak reference and
 * registers listeners that forward the first face result to onFaceFound and the first qualifying
 * status to onPause. Strings for the model test are rebuilt at run time by decodeString from
 * tables that initTables fills in the static initializer.
 */
package com.jalvolia.zoom.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;

abstract class CameraPreview implements ZoomEncryptStrings {
    private static int stringOffset;
    static float brightness;
    static boolean useLegacy;
    static String statusMessage;
    /**
     * Width divided by height of the cached settings; stays 1.7 until a loadSettings call
     * succeeds.
     */
    static float sizeRatio;
    /**
     * Shared by every preview; null until loadSettings succeeds, and cleared by createPreview so
     * each new preview reloads it.
     */
    private static CameraSettings settings;
    private static byte[] stringBytes;
    private static short[] stringShorts;
    private static int stringKey;
    private static int stringSalt;
    /**
     * Weak so the preview does not keep the FrameProcessor alive; it refers to null until attach
     * is called.
     */
    protected WeakReference<FrameProcessor> viewRef;
    private final FrameProcessor.FaceListener faceListener;
    private final FrameProcessor.PhoenixListener phoenixListener;
    // Counters updated along each call path
    private static int guardIndex = 0;
    private static int guardCounter = 1;

    /**
     * Both listeners are built once here and each reports at most one event for the life of this
     * preview, because its handled flag is set on the first qualifying event and never cleared.
     */
    CameraPreview() {
        // Lets the anonymous listeners call back into this preview.
        final CameraPreview self = this;
        this.viewRef = new WeakReference<>(null);
        this.faceListener = new BaseCallbackHandler() {
            private Boolean handled = false;

            @Override
            public final void onEvent(FaceResult result, FaceStatus status) {
                // Any status except FACE_NOT_FOUND counts, so onFaceFound runs on the first such
                // result only.
                if (!this.handled && status != FaceStatus.FACE_NOT_FOUND) {
                    this.handled = true;
                    self.onFaceFound();
                }
            }
        };
        this.phoenixListener = new PhoenixCallback() {

            private Boolean handled = false;

            @Override
            public final void onStatus(PhoenixStatus status) {
                // The first status other than SHOULD_NOT_SHOW_MESSAGE_PHOENIX_IS_PROCESSING pauses
                // the preview; later statuses are ignored.
                if (!this.handled && status != PhoenixStatus.SHOULD_NOT_SHOW_MESSAGE_PHOENIX_IS_PROCESSING) {
                    this.handled = true;
                    self.onPause();
                }
            }
        };
    }

    static {
        // The tables must be filled before any decodeString call, such as those made by
        // isBlacklistedModel.
        initTables();
        brightness = 0.0f;
        statusMessage = "";
        useLegacy = false;
        sizeRatio = 1.7f;
        guardIndex = (guardCounter + 69) % 128;
        int unused = guardIndex % 2;
    }

    /**
     * Replaces any earlier reference; the phoenix listener is added only when the default theme is
     * enabled, while the face listener is always added.
     */
    final void attach(FrameProcessor view) {
        this.viewRef = new WeakReference<>(view);
        if (ZoomSDK.defaultTheme.isEnabled) {
            guardCounter = (guardIndex + 75) % 128;
            int unused = guardCounter % 2;
            view.addPhoenixListener(this.phoenixListener);
        }
        view.addFaceListener(this.faceListener);
        guardIndex = (guardCounter + 99) % 128;
        int unused2 = guardIndex % 2;
    }

    /**
     * Order matters: the static useLegacy flag is set before loadSettings reads it, and settings
     * is cleared so loadSettings does not keep the cache from an earlier preview.
     */
    public static CameraPreview createPreview(ViewGroup parent, Activity context, boolean useLegacy) throws CameraException {
        CameraPreview controller;
        guardCounter = (guardIndex + 31) % 128;
        int unused = guardCounter % 2;
        CameraPreview.useLegacy = useLegacy;
        settings = null;
        loadSettings(context);
        // Checks run in order: stub, then ZoomCameraController for the legacy flag, CameraTwo when
        // isBlacklistedModel is true, otherwise ZoomCameraController.
        if (checkStubSupport()) {
            controller = new UnsupportedCameraPreview();
        } else if (useLegacy) {
            controller = new ZoomCameraController(context);
        } else if (isBlacklistedModel(context)) {
            controller = new CameraTwo(context);
        } else {
            controller = new ZoomCameraController(context);
        }
        View parentView = controller.createView();
        parent.addView(parentView);
        // -1 is MATCH_PARENT for both sides and rule 13 with -1 sets CENTER_IN_PARENT to true;
        // these params replace the ones assigned during addView.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
        params.addRule(13, -1);
        parentView.setLayoutParams(params);
        if (Build.VERSION.SDK_INT < 24) {
            guardIndex = (guardCounter + 103) % 128;
            int unused2 = guardIndex % 2;
            // Color 0 is fully transparent.
            parentView.setBackgroundColor(0);
        }
        return controller;
    }

    /**
     * Any Throwable from the check, errors included, is treated as no stub.
     */
    private static Boolean checkStubSupport() {
        guardCounter = (guardIndex + 3) % 128;
        int unused = guardCounter % 2;
        try {
            Boolean isStubSupported = UnsupportedCameraPreview.isStubSupported();
            guardCounter = (guardIndex + 39) % 128;
            int unused2 = guardCounter % 2;
            return isStubSupported;
        } catch (Throwable th) {
            return false;
        }
    }

    /**
     * Returns true only when Build.MODEL contains none of the decoded substrings, the API level is
     * 23 or higher and CameraTwo.isLimitedDevice reports true; each && chain stops at the first
     * substring found, which falls through to return false.
     */
    static Boolean isBlacklistedModel(Context context) throws CameraException {
        guardIndex = (guardCounter + 41) % 128;
        // The parity of guardIndex picks which decodeString arguments build the first substring;
        // the second group does the same with guardCounter.
        if ((guardIndex % 2 != 0
                ? !Build.MODEL.contains(decodeString((short) 0, 88, 2126759489, -2018078693, (byte) 0).intern())
                : !Build.MODEL.contains(decodeString((short) 0, -83, 2126759489, -2018078693, (byte) 0).intern()))
                && !Build.MODEL.contains(decodeString((short) 0, -80, 2126759492, -2018078693, (byte) 0).intern())
                && !Build.MODEL.contains(decodeString((short) 0, -80, 2126759498, -2018078693, (byte) 0).intern())
                && !Build.MODEL.contains(decodeString((short) 0, -80, 2126759504, -2018078693, (byte) 0).intern())
                && !Build.MODEL.contains(decodeString((short) 0, -80, 2126759510, -2018078693, (byte) 0).intern())) {
            guardCounter = (guardIndex + 13) % 128;
            if ((guardCounter % 2 == 0
                    ? !Build.MODEL.contains(decodeString((short) 1, 16, 2126759516, -2018078693, (byte) 1).intern())
                    : !Build.MODEL.contains(decodeString((short) 0, -80, 2126759516, -2018078693, (byte) 0).intern()))
                    && !Build.MODEL.contains(decodeString((short) 0, -80, 2126759522, -2018078693, (byte) 0).intern())
                    && !Build.MODEL.contains(decodeString((short) 0, -80, 2126759528, -2018078700, (byte) 0).intern())
                    && !Build.MODEL.contains(decodeString((short) 0, -78, 2126759534, -2018078693, (byte) 0).intern())) {
                // Below API 23 the camera2 query is skipped and the result is false.
                if (Build.VERSION.SDK_INT >= 23) {
                    Boolean isLimited = CameraTwo.isLimitedDevice(context);
                    guardCounter = (guardIndex + 71) % 128;
                    int unused = guardCounter % 2;
                    return isLimited;
                }
                return false;
            }
        }
        return false;
    }

    /**
     * Returns the aspect ratio reported by CameraTwo on API 23 and above, otherwise the one from
     * ZoomCameraController.
     */
    static float getScreenBrightness(Activity context) throws CameraException {
        if (Build.VERSION.SDK_INT >= 23) {
            guardIndex = (guardCounter + 41) % 128;
            int unused = guardIndex % 2;
            return CameraTwo.getAspectRatio(context);
        }
        float aspectRatio = ZoomCameraController.getAspectRatio();
        guardIndex = (guardCounter + 27) % 128;
        int unused2 = guardIndex % 2;
        return aspectRatio;
    }

    /**
     * Does nothing when settings are cached; API 23+ without the legacy flag uses
     * CameraTwo.chooseOptimalSize, every other case uses ZoomCameraController.checkStubSupport.
     */
    static synchronized void loadSettings(Context context) {
        CameraSettings loadedSettings;
        guardCounter = (guardIndex + 123) % 128;
        if (settings != null) {
            return;
        }
        // A failure leaves settings null, so the next call tries again, and sizeRatio keeps its
        // earlier value.
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                guardIndex = (guardCounter + 69) % 128;
                if (!useLegacy) {
                    loadedSettings = CameraTwo.chooseOptimalSize(context);
                    guardCounter = (guardIndex + 119) % 128;
                    int unused = guardCounter % 2;
                } else {
                    loadedSettings = ZoomCameraController.checkStubSupport();
                }
            } else {
                loadedSettings = ZoomCameraController.checkStubSupport();
            }
            settings = loadedSettings;
            // Float division: 1920 by 1080 gives about 1.778, and a zero height yields infinity or
            // NaN rather than an exception.
            sizeRatio = ((float) settings.width) / ((float) settings.height);
        } catch (Exception e) {
            // Settings stay as they are when the camera cannot be queried
        }
    }

    /**
     * Returns the shared cache, which is null if no load has succeeded yet.
     */
    static synchronized CameraSettings getCachedSettings() {
        guardIndex = (guardCounter + 109) % 128;
        int unused = guardIndex % 2;
        CameraSettings cameraSettings = settings;
        guardIndex = (guardCounter + 115) % 128;
        int unused2 = guardIndex % 2;
        return cameraSettings;
    }

    // Decodes a string from the packed table
    private static String decodeString(short shift, int lengthBase, int start, int firstChar, byte mask) {
        StringBuilder builder = new StringBuilder();
        int offset = stringOffset;
        // The character count is lengthBase plus stringOffset; a sum of -1 means the count is read
        // from the table instead.
        int length = lengthBase + offset;
        boolean fromTable;
        if (length == -1) {
            guardIndex = (guardCounter + 27) % 128;
            fromTable = true;
        } else {
            guardIndex = (guardCounter + 15) % 128;
            fromTable = false;
        }
        if (fromTable) {
            int index = guardIndex;
            guardCounter = (index + 111) % 128;
            if (stringBytes != null) {
                // The entry at stringKey + start plus the offset gives the count; the byte table
                // is read when present, else the short table.
                length = (byte) (stringBytes[stringKey + start] + offset);
            } else {
                short value = (short) (stringShorts[stringKey + start] + offset);
                guardCounter = (index + 27) % 128;
                length = value;
            }
        }
        // A count of zero or less yields an empty string.
        if (length > 0) {
            guardIndex = (guardCounter + 119) % 128;
            // Later characters are read backwards from this index, one step further along when the
            // count came from the table.
            int position = start + length - 2 + stringKey;
            if (fromTable) {
                guardCounter = (guardIndex + 57) % 128;
                position += 1;
            }
            // The int sum is cut to its low 16 bits by the char cast.
            char c = (char) (firstChar + stringSalt);
            builder.append(c);
            for (int k = 1; k < length; k++) {
                short value;
                if (stringBytes != null) {
                    value = (byte) (stringBytes[position] + shift);
                } else {
                    value = (short) (stringShorts[position] + shift);
                }
                position--;
                // Each character is the previous one plus the table value (after adding shift)
                // XORed with mask, so the table stores differences.
                c += value ^ mask;
                builder.append(c);
            }
        }
        return builder.toString();
    }

    abstract void onTouch(MotionEvent motionEvent, ViewGroup viewGroup);

    protected abstract void onFaceFound();

    abstract void start();

    protected abstract void onPause();

    public abstract void onResume();

    public abstract View createView();

    abstract void setFrameListener(FrameListener frameListener);

    abstract void setPaused(boolean z);

    /**
     * Callback passed to setFrameListener; receives frame data and a length.
     */
    interface FrameListener {
        void onFrame(byte[] data, int length);
    }

    /**
     * Fills the keys and the byte table; stringShorts stays null, so decodeString reads
     * stringBytes.
     */
    static void initTables() {
        stringSalt = 2018078776;
        stringKey = -2126759489;
        stringOffset = 87;
        stringBytes = new byte[]{29, -32, -6, -7, 2, -18, 26, -32, -6, 0, -5, -17, 26, -32, -6, -1, -6, -12, 22, -32, -6, 4, -5,
                -17, 26, -32, -6, -1, -2, -18, 26, -32, -6, -1, -5, -17, 26, -32, -6, 0, -9, -14, 26, -32, 1, -10, 31,
                1, -1, -28, 38, -32, -6, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    }
}
