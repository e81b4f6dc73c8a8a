package com.caldefen.android.secure.overlay;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.caldefen.android.AppConfig;
import com.caldefen.android.OverlayLayoutListener;
import com.caldefen.android.internal.vguard.cache.DatabaseHandler;
import com.caldefen.android.vguard.LocalBroadcastManager;

import java.lang.ref.WeakReference;

public class OverlayService extends Service implements View.OnTouchListener {

    public static final String TAG = "OverlayService";

    public LinearLayout fullScreenOverlay;

    public WindowManager.LayoutParams fullScreenParams;

    public LinearLayout bottomOverlay;
    public WindowManager.LayoutParams bottomParams;
    public View decorView = null;
    public Activity activity = null;
    /**
     * Packed string data read only through decryptString; each entry is a start value followed by
     * signed per-character steps.
     */
    public static final byte[] encodedStrings = {89, 120, -45, 77, -11, -6, 20, -75, 51, 13, -10, 14, -3, -6, -5, -54, 72, -15, 14, -20, 17, -14, -54, 40, -15, 14, -20, 17, -14, 27, -16, 7, -17, 13, -6, -11, 24, 6, -27, 1, 15, -15, -2, 17, -15, -1, 65, 3, 0, -68, 87, -18, -4, 10, -25, 19, 1, -1, 13, -13, 9, -11, 2, -43, 73, 5, -5, 11, -40, 21, 24, -10, 6, -1, -36, 17, 17, -17, 12, 25, -71, 11, 40, 27, 6, -18, 5, -72, 77, -8, -43, -26, 35, 0, -68, 76, -11, 24, -10, 6, -1, -1, -83, 83, 2, -18, 0, 2, 14, 0, 35, 0, -68, 76, -11, 24, -10, 6, -1, -1, -83, 70, -5, 8, 3, -7, -1, 48, -3, -14, 3, -1, -2, 18, 1, -84, 82, -13, 8, 2, 7, -17, -25, 21, 24, -10, 6, -1, -1, -83, 82, -13, 8, 2, 7, -17, -69, 84, -12, -3, -69, 84, -5, 1, -26, 19, 10, -10, -7, 10, -7, -36, 34, 17, -11, 13, -13, 11, 5, -63, 73, 5, -5, 11, -40, 21, 24, -10, 6, -1, -36, 17, 17, -17, 12, -77, 65, 3, 0, -68, 84, -12, -3, -69, 78, -13, 19, -11, 13, -17, -26, 26, 20, -23, 13, -14, 17, -14, -24, 21, 24, -10, 6, -1, -40, 29, 10, 1, -15, 9, -9, 13, -56, 5, 2, 5, -1, -21, 14, -8, 15, -12, 7, -11, 82, -13, 8, 2, 7, -17, -25, 21, 24, -10, 6, -1, -1, 73, 5, -5, 11, -40, 21, 24, -10, 6, -1, -36, 17, 17, -17, 12, -77, 65, 3, 0, -68, 84, -12, -3, -69, 82, -3, 0, 5, -40, 21, 24, -10, 6, -1, -58, 19, 8, 2, 7, -17, -69, 76, -11, 24, -10, 6, -1, -1, -83, 70, -5, 8, 3, -7, -1, -68, 37, 51, -21, 2, 11, 4, -11, 6, -1, -52, 82, -13, 8, 2, 7, -17, -25, 21, 24, -10, 6, -1, -1, -83, 82, -13, 8, 2, 7, -17, -69, 84, -12, -3, -69, 78, -13, 19, -11, 13, -17, -26, 26, 20, -23, 13, -14, 17, -14, -24, 21, 24, -10, 6, -1, -40, 29, 10, 1, -15, 9, -9, 13, -56, 73, 5, -5, 11, -40, 21, 24, -10, 6, -1, -36, 17, 17, -17, 12, -77, 37, 51, -21, 2, 11, 4, -11, 6, -1, -52, 82, -13, 8, 2, 7, -17, -25, 21, 24, -10, 6, -1, -1, -83, 82, -13, 8, 2, 7, -17, -69, 84, -12, -3, -69, 82, -3, 0, 5, -40, 21, 24, -10, 6, -1, -58, -13, 8, 2, 7, -17, -15, 19, -4, 18, -87, 76, -11, 24, -10, 6, -1, -1, -83, 79, 7, -17, 13, -6, -11, 24, -35, 19, -4, 18, -87, 70, -5, 8, 3, -7, -1, -42, -12, 19, 8, 2, 7, -17, -69, 76, -11, 24, -10, 6, -1, -1, -83, 83, 2, -18, 0, 2, 14, 0, -11, -6, 20, -75, 51, 13, -10, 14, -3, -6, -5, -54, 72, -15, 14, -20, 17, -14, -54, 40, -15, 14, -20, 17, -14, 27, -12, 1, -5, 1, 15, -16, 7, -17, 13, -6, -11, 24, 6, -12, -14, 13, 4, -13, -6, 2, 73, 5, -5, 11, -40, 21, 24, -10, 6, -1, -36, 17, 17, -17, 12, -77, 65, 3, 0, -68, 84, -5, 1, -26, 19, 10, -10, -7, 10, -7, -36, 34, 17, -11, 13, -13, 11, 5, -63, 19, 8, 2, 7, -17, -69, 76, -11, 24, -10, 6, -1, -1, -83, 70, -5, 8, 3, -7, -1, 14, 37, -15, 7, 20, -22, 5, 6, -52, 26, -13, 8, 2, 7, -17, -15, 19, -4, 18, -87, 76, -11, 24, -10, 6, -1, -1, -83, 78, -13, 21, -13, -2, -6, 19, -11, 6, -1, -24, 19, -4, 18, -87, 70, -5, 8, 3, -7, -1, -42, -14, 5, -10, 11, 8, 39, -17, 13, -6, -11, 24, -38, 18, 13, 4, -13, -6, 2};
    public static int cipherKey = 184;
    public boolean listenerAttached = false;
    public OverlayLayoutListener layoutListener = new OverlayLayoutListener(this);

    // Rebuilds a string from the running sum of deltas stored in encodedStrings
    public static String decryptString(int offset, int length, int seed) {
        // Reads start one past offset + 4, because index is advanced before the first step is
        // added.
        int index = offset + 4;
        // Output always has length + 2 characters, so length 0 still gives two characters.
        int size = length + 2;
        byte[] data = encodedStrings;
        // The first character is 119 - seed. Each later character is the previous one plus the
        // next byte of data, so for seed 0 and steps 1, 2 the result is 119, 120, 122.
        int value = 119 - seed;
        byte[] result = new byte[size];
        int last = size - 1;
        int pos = 0;
        while (true) {
            // The (byte) cast keeps only the low 8 bits, so a running sum that passes 127 wraps to
            // a negative byte.
            result[pos] = (byte) value;
            index++;
            if (pos == last) {
                // The hibyte constructor with 0 maps each byte to a char whose high byte is zero.
                // intern() makes repeated calls return the same instance.
                return new String(result, 0).intern();
            }
            pos++;
            value += data[index];
        }
    }

    @Override // android.app.Service
    public void onCreate() {
        super.onCreate();
        byte[] data = encodedStrings;
        decryptString(653, data[78], data[23]);
        decryptString(59, data[11], data[50]);
        // API 26+ requires TYPE_APPLICATION_OVERLAY for overlays from non-system apps; older
        // releases take TYPE_SYSTEM_ALERT. With these flags touches pass through and the window
        // gets only ACTION_OUTSIDE reports.
        this.fullScreenParams = Build.VERSION.SDK_INT < 26 ? new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT)
                : new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // A 20-pixel, full-width strip that is focus-free but still touchable, unlike the
        // full-screen layer.
        bottomParams = Build.VERSION.SDK_INT < 26 ? new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, 20,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT)
                : new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, 20,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // Pins the strip to the bottom edge.
        bottomParams.gravity = Gravity.BOTTOM;
        WeakReference reference = AppConfig.activityRef;
        decryptString(653, data[78], data[23]);
        new StringBuilder().append(decryptString(data[23] + 1, data[20], data[50])).append(reference);
        decryptString(653, data[78], data[23]);
        new StringBuilder().append(decryptString(598, data[60], data[50])).append(Build.VERSION.SDK_INT);
        // The layout listener is attached only on API 31+ and only while the weak reference still
        // holds a live activity. On older releases activity and decorView stay null.
        if (Build.VERSION.SDK_INT >= 31 && reference != null) {
            Activity current = (Activity) reference.get();
            activity = current;
            if (current != null) {
                try {
                    (decorView = current.getWindow().getDecorView().getRootView()).getViewTreeObserver()
                            .addOnGlobalLayoutListener(layoutListener);
                    // onDestroy removes the listener only when this flag is set, so it must be set
                    // only after addOnGlobalLayoutListener succeeds.
                    listenerAttached = true;
                    decryptString(653, data[78], data[23]);
                    new StringBuilder().append(decryptString(539, -data[664], data[50])).append(activity);
                    decryptString(653, data[78], data[23]);
                    new StringBuilder().append(decryptString(cipherKey | 0x44, data[172], data[50])).append(decorView);
                    decryptString(653, data[78], data[23]);
                    new StringBuilder().append(decryptString(175, -data[322], data[50])).append(layoutListener);
                } catch (Exception e) {
                    decryptString(653, data[78], data[23]);
                    new StringBuilder().append(decryptString(372, data[79], data[50])).append(e.getMessage());
                    e.printStackTrace();
                }
            }
        }
        (fullScreenOverlay = new LinearLayout(this)).setBackgroundColor(getResources().getColor(android.R.color.transparent));
        (bottomOverlay = new LinearLayout(this)).setBackgroundColor(getResources().getColor(android.R.color.transparent));
    }

    @Override // android.app.Service
    public void onDestroy() {
        final byte[] bArr = encodedStrings;
        broadcastEvent(decryptString(493, -bArr[2], bArr[39]));
        decryptString(653, bArr[78], bArr[23]);
        decryptString(239, bArr[78], bArr[50]);

        // Both conditions are checked so that a failed attach in onCreate skips removal. The
        // fields are then cleared so the destroyed service holds no view or activity.
        if (listenerAttached && decorView != null) {
            decryptString(653, bArr[78], bArr[23]);
            new StringBuilder().append(decryptString(131, -bArr[63], bArr[50])).append(activity);
            decryptString(653, bArr[78], bArr[23]);
            new StringBuilder().append(decryptString(398, bArr[92], bArr[50])).append(decorView);
            decryptString(653, bArr[78], bArr[23]);
            new StringBuilder().append(decryptString(318, 53, bArr[50])).append(layoutListener);

            decorView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
            decorView = null;
            activity = null;
        }
        // Overlays are removed after the broadcast and listener cleanup, but before
        // super.onDestroy().
        removeOverlays();

        super.onDestroy();
    }

    @Override // android.app.Service
    public int onStartCommand(Intent intent, int flags, int startId) {
        attachOverlays();
        // The system may recreate the service after it is killed, and every start re-attaches
        // the overlays.
        return START_STICKY;
    }

    // A touch reported at (0, 0) while no text input is active is reported as an event
    @Override // android.view.View.OnTouchListener
    public boolean onTouch(View view, MotionEvent motionEvent) {
        int x = (int) motionEvent.getX();
        int y = (int) motionEvent.getY();
        final byte[] bArr = encodedStrings;
        decryptString(653, bArr[78], bArr[23]);
        new StringBuilder().append(decryptString(bArr[64] + 1, bArr[78], bArr[23])).append(x).append(decryptString(471, bArr[48], -bArr[7])).append(y);
        // A genuine touch at exactly 0, 0 also matches this test.
        if (x == 0 && y == 0 && !isKeyboardVisible()) {
            byte start = bArr[45];
            broadcastEvent(decryptString(start, start & 0x29, bArr[39]));
        }
        // The event is always consumed. With FLAG_NOT_TOUCHABLE this only affects the
        // outside-touch reports delivered to this window.
        return true;
    }

    private void attachOverlays() {
        // fullScreenOverlay is created in onCreate, so this throws if attach runs before onCreate.
        this.fullScreenOverlay.setOnTouchListener(this);
        final byte[] bArr = encodedStrings;
        WindowManager windowManager = (WindowManager) getSystemService(decryptString(648, bArr[318], bArr[48]));
        if (windowManager != null) {
            if (this.fullScreenOverlay != null && this.fullScreenParams != null) {
                // Removing first makes attach idempotent: a repeated onStartCommand would
                // otherwise add the same view twice and throw. The removal failure on the first
                // attach, when the view is not yet added, is expected and ignored.
                try {
                    windowManager.removeView(this.fullScreenOverlay);
                } catch (Exception e) {
                    decryptString(653, bArr[78], bArr[23]);
                    new StringBuilder().append(decryptString(434, -bArr[74], bArr[65])).append(e.getMessage());
                }
                windowManager.addView(this.fullScreenOverlay, this.fullScreenParams);
            }
            if (this.bottomOverlay != null && this.bottomParams != null) {
                try {
                    windowManager.removeView(this.bottomOverlay);
                } catch (Exception e2) {
                    decryptString(653, bArr[78], bArr[23]);
                    new StringBuilder().append(decryptString(608, bArr[658], bArr[65])).append(e2.getMessage());
                }
                windowManager.addView(this.bottomOverlay, this.bottomParams);
            }
            decryptString(653, bArr[78], bArr[23]);
            decryptString(bArr[50], bArr[20], -bArr[15]);
            return;
        }
        decryptString(653, bArr[78], bArr[23]);
        decryptString(105, -bArr[30], -bArr[15]);
    }

    public static Activity getActivity(final OverlayService overlayService) {
        return overlayService.activity;
    }

    /**
     * Returns false when the input method service is unavailable, which lets a 0, 0 touch be
     * reported.
     */
    private boolean isKeyboardVisible() {
        final byte[] bArr = encodedStrings;
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(decryptString(228, bArr[53], bArr[11]));
        if (inputMethodManager != null) {
            return inputMethodManager.isAcceptingText();
        }
        return false;
    }

    private void removeOverlays() {
        // The touch listener is detached before the views are removed, so no report fires during
        // teardown.
        this.fullScreenOverlay.setOnTouchListener(null);
        final byte[] bArr = encodedStrings;
        WindowManager windowManager = (WindowManager) getSystemService(decryptString(648, bArr[318], bArr[48]));
        // Any removeView failure, for example on a view that was never added, is swallowed so that
        // onDestroy still reaches super.onDestroy().
        try {
            if (windowManager != null) {
                decryptString(653, bArr[78], bArr[23]);
                decryptString(472, bArr[6], bArr[313]);
                if (this.fullScreenOverlay != null) {
                    windowManager.removeView(this.fullScreenOverlay);
                }
                if (this.bottomOverlay != null) {
                    windowManager.removeView(this.bottomOverlay);
                }
            } else {
                decryptString(653, bArr[78], bArr[23]);
                decryptString(578, bArr[55], bArr[313]);
            }
        } catch (Exception e) {
            decryptString(653, bArr[78], bArr[23]);
            new StringBuilder().append(decryptString(287, 30, bArr[313])).append(e.getMessage());
        }
    }

    public static void removeOverlaysFor(final OverlayService overlayService) {
        overlayService.removeOverlays();
    }

    private void broadcastEvent(String str) {
        // The broadcast stays in-process through LocalBroadcastManager. The event is also written
        // to the database when a handler is configured, keyed by AppConfig.databaseKey.
        Intent intent = new Intent(str);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        DatabaseHandler databaseHandler = AppConfig.databaseHandler;
        if (databaseHandler != null) {
            databaseHandler.addEntry(AppConfig.databaseKey, decryptString(122, encodedStrings[123], 53) + intent.getAction(), true);
        }
    }

    public static void attachOverlaysFor(final OverlayService overlayService) {
        overlayService.attachOverlays();
    }

    public static int getScreenHeight(OverlayService overlayService, Activity activity) {
        // Uses the given activity's display rather than this service; the overlayService argument
        // is not read. getMetrics may exclude system decorations, so heightPixels can be less than
        // the physical height.
        Display defaultDisplay = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        defaultDisplay.getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    public static boolean isKeyboardVisibleFor(final OverlayService overlayService) {
        return overlayService.isKeyboardVisible();
    }

    @Override // android.app.Service
    public IBinder onBind(Intent intent) {
        // The service is start-only; returning null refuses binding.
        return null;
    }
}
