// Stand-in for the JalleLor face liveness SDK (vendor binary with a native liveness engine and its
// own capture screen and server; none of it is available here). It keeps the SDK's entry and
// listener contract; a session that is launched reports that it is connecting and then fails
// with DEVICE_NOT_SUPPORTED, because the liveness engine is not on this device.
package com.jallelor.sdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.jallelor.sdk.cameray.Orientation;
import com.jallelor.sdk.core.exception.JalleLorException;

import java.util.ArrayList;
import java.util.List;

public final class JalleLor {

    public enum Filter {
        NONE,
        VIBRANT
    }

    public enum FaceDetector {
        AUTO,
        NONE
    }

    public static final class Options {
        public final Ui ui = new Ui();
        public final Capture capture = new Capture();

        public static final class Ui {
            public boolean autoStartDisabled;
            public boolean enableScreenshots;
            public boolean scanLineDisabled;
            public int activityCompatibilityRequestCode;
            public String title;
            public Filter filter = Filter.NONE;
            public Orientation orientation = Orientation.PORTRAIT;
            public int livenessTintColor;
            public int backgroundColor;
            public int lineColor;
            public int notReadyTintColor;
            public int readyTintColor;
        }

        public static final class Capture {
            public FaceDetector faceDetector = FaceDetector.AUTO;
        }
    }

    public static final class SuccessResult {
        public final String token;
        public final Bitmap frame;

        public SuccessResult(String token, Bitmap frame) {
            this.token = token;
            this.frame = frame;
        }
    }

    public static final class FailureResult {
        public final String feedbackCode;
        public final Bitmap frame;

        public FailureResult(String feedbackCode, Bitmap frame) {
            this.feedbackCode = feedbackCode;
            this.frame = frame;
        }
    }

    public interface Listener {
        void onConnecting();

        void onConnected();

        void onCancelled();

        void onProcessing(double progress, String message);

        void onSuccess(SuccessResult result);

        void onFailure(FailureResult result);

        void onError(JalleLorException e);
    }

    private static final List<Listener> listeners = new ArrayList<>();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private JalleLor() {
    }

    public static synchronized void registerListener(Listener listener, boolean replay) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static synchronized void unregisterListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * Starts a session for the token at the session server's url.
     */
    public static void launch(Activity activity, String url, String token, Options options) throws JalleLorException {
        if (token == null || token.isEmpty() || url == null || url.isEmpty()) {
            throw new JalleLorException(JalleLorException.Reason.INVALID_TOKEN, "No session token");
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : snapshot()) {
                    listener.onConnecting();
                }
                JalleLorException error = new JalleLorException(JalleLorException.Reason.DEVICE_NOT_SUPPORTED, "The face liveness engine is not available on this device");
                for (Listener listener : snapshot()) {
                    listener.onError(error);
                }
            }
        });
    }

    private static synchronized List<Listener> snapshot() {
        return new ArrayList<>(listeners);
    }
}
