package com.caldefen.android.secure.keyboard;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.Rect;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.caldefen.android.AppConfig;
import com.caldefen.android.CryptoBuilder;
import com.caldefen.android.EditTextOffsetRunnable;
import com.caldefen.android.EditTextRefreshRunnable;
import com.caldefen.android.EditTextStateRunnable;
import com.caldefen.android.FocusShowTask;
import com.caldefen.android.LayoutChangeListener;
import com.caldefen.android.PopupLayoutListener;
import com.caldefen.android.SecureKeypadController;
import com.caldefen.android.ShowAfterTouchTask;
import com.caldefen.android.SpecialKeyListener;
import com.caldefen.android.internal.vguard.util.Utility;
import com.caldefen.android.vguard.VGException;

import java.lang.reflect.Method;
import java.util.HashSet;

/**
 * An EditText that suppresses the system IME and shows its own keypad in a PopupWindow at the
 * bottom of the root view. Every keypad path is gated on AppConfig.keypadEnabled.
 */
public class VKSecureEditText extends EditText implements SpecialKeyListener {
    /**
     * Mixed into several decodeString offsets with &, |, << and +, so changing it changes which
     * bytes of stringTable those calls read.
     */
    public static int stringSeed = 251;
    /**
     * Read only by decodeString. Each call walks a run of bytes after its offset, and single
     * entries are also passed as the first-value and length keys, so editing, inserting or
     * removing any byte changes the text of many unrelated strings.
     */
    public static final byte[] stringTable = {23, 16, -124, -121, 11, -7, -8, 36, -18, 2, -18, 3, 13, 26, -26, -20, 23, -13, 14,
            -17, 14, 68, -85, 5, 12, 3, -19, 15, 21, -31, -4, 10, -11, 11, -6, 1, 78, -67, 2, -18, 14, 69, -18, 18, -89,
            41, 1, -4, 25, 26, 2, -15, 28, 8, -31, -4, 10, -11, 11, -6, 1, 78, -77, 36, -37, 42, -37, 8, -11, -3, 8, 45,
            26, 3, -5, 19, -19, 11, -6, 1, -17, 38, 9, 16, -71, 2, -15, 38, -19, -21, 13, 2, 6, -19, 11, -6, 1, 44, -31,
            -17, 42, -29, -4, 2, -1, -12, 84, -67, 2, -11, 50, -1, 1, 9, -9, 3, -7, 14, -13, 14, -17, 14, 13, -2, -2,
            -10, -1, 15, -13, 38, -21, -24, 10, -6, 1, 40, -29, -10, -1, 15, -9, 9, -13, 82, -82, 3, 0, -5, -2, 13, 4,
            -18, 87, -33, -34, -17, 11, -13, 13, -11, -5, 89, 3, -5, 19, -19, 11, -6, 1, -17, 45, -5, 7, 16, -71, 2,
            -15, 38, -19, -21, 13, 2, 6, -19, 11, -6, 1, 44, -31, -17, 42, -29, -4, 2, -1, -12, 84, -76, 11, -13, 10,
            -15, 16, 2, -15, 11, 69, -77, -2, 11, -1, 69, -68, -5, -10, -1, 19, -13, 11, -2, 43, 11, -7, -8, 36, -18, 2,
            -18, 3, 13, 26, -26, -20, 23, -13, 14, -17, 14, 68, -82, 3, 0, -5, 30, -19, 4, -18, 87, -73, -10, 29, -19,
            4, -18, 36, -21, -7, -8, 61, 26, 11, -7, -8, 36, -18, 2, -18, 3, 13, 26, -26, -20, 23, -13, 14, -17, 14, 68,
            -85, 5, 12, 3, -19, 15, 21, -31, -4, 10, -11, 11, -6, 1, 78, -83, 16, -15, 13, 0, -9, 23, -18, 5, -16, 12,
            46, 26, 11, -7, -8, 36, -18, 2, -18, 3, 13, 26, -26, -20, 23, -13, 14, -17, 14, 68, -79, 1, 23, -18, -5, 10,
            -11, -8, 49, -41, 12, -18, 2, 48, -37, 7, -13, 7, 2, 1, 68, -73, -10, 45, -41, 12, -18, 2, 14, 1, 42, 26, 2,
            -15, 30, -19, -10, 10, 7, -10, 7, 33, -37, -10, 3, 4, 11, -24, 39, -19, 2, -17, 84, -82, 3, -5, 19, -19, 11,
            -6, 1, 33, -34, 11, -1, 43, 26, 2, -15, 30, -19, -10, 10, 7, -10, 7, 33, -37, -10, 3, 4, 11, -24, 39, -19,
            2, -17, 84, -76, 7, -1, -14, 58, 26, 2, -15, 30, -19, -10, 10, 7, -10, 7, 33, -37, -10, 3, 4, 11, -24, 39,
            -19, 2, -17, 84, -84, 5, -1, 54, 26, -1, 3, -19, 14, 0, -2, -5, 7, 71, -83, 14, 2, -18, 3, 13, 2, -9, 3, -7,
            14, -13, 14, -17, 14, 68, -68, -5, -10, 18, -1, -10, 7, -1, 3, -19, 14, 0, -2, -5, 7, 71, -83, 14, 2, -18,
            3, 13, 2, -9, 3, -7, 14, -13, 14, -17, 14, 68, -83, 11, 7, -17, 13, 1, -5, -2, -5, 1, 21, -14, 8, -15, 12,
            -7, 11, 3, -5, 19, -19, 11, -6, 1, -17, 45, -5, 7, 16, -71, 2, -15, 38, -19, -21, 13, 2, 6, -19, 11, -6, 1,
            44, -31, -17, 42, -29, -4, 2, -1, -12, 84, -67, 2, -11, 50, -12, 2, 63, -72, 11, 6, -20, 75, -51, -13, 10,
            -14, 3, 6, 5, 54, -69, 14, 2, -18, 3, 13, 55, -61, 6, -20, 23, -13, 14, -17, 14, 54, -40, 11, -8, -18, 2,
            -18, 3, 13, 32, -31, -5, -11, 32, -17, -19, 4, 11, -7, -8, 36, -18, 2, -18, 3, 13, 26, -26, -20, 23, -13,
            14, -17, 14, 68, -68, -5, -10, 6, 4, -10, 0, 32, -18, 2, -18, 3, 13, 26, -26, -20, 23, -13, 14, -17, 14, 11,
            -7, -8, 36, -18, 2, -18, 3, 13, 26, -26, -20, 23, -13, 14, -17, 14, 68, -79, 1, 34, -21, -24, 10, -6, 1, 1,
            34, -21, -24, 10, -6, 1, 84, -85, 5, 12, 3, -19, 15, 26, -26, -20, 23, -13, 14, -17, 14, 68, -89, 41, -31,
            -4, 57, 26, 11, -7, -8, 36, -18, 2, -18, 3, 13, 26, -26, -20, 23, -13, 14, -17, 14, 68, -79, 1, 23, -18, -5,
            10, -11, -8, 49, -41, 12, -18, 2, 48, -37, 7, -13, 7, 2, 1, 68, -67, 2, -18, 14, 69, -17, -9, 26, 11, 7,
            -17, 13, 1, -18, 1, -50, 1, 69, -20, -44, -1, -9, 74, -33, -17, -18, -1, 15, 69, -68, -5, -10, 18, -1, -10,
            7, 1, 11, -7, -8, 36, -18, 2, -18, 3, 13, 26, -26, -20, 23, -13, 14, -17, 14, 68, -79, 1, 40, -41, 12, -18,
            2, 48, -37, 7, -13, 7, 2, 1, 68, -70, -9, 12, -18, 2, 14, 1, -10, 43, -25, -21, 17, 29, -25, -17, 14, 22,
            -19, -21, 13, 2, 6, -19, 11, -6, 1, 44, -31, -17, 56, 26, 14, -7, 7, 2, -17, 84, -65, -11, 0, 2, -15, 48,
            -37, 8, -11, -3, 8, 26, -20, -17, 11, -2, -5, 44, -45, -5, 0, 5, 2, 77, 0, -82, 17, -22, 87, -67, 2, -11,
            50, 26, -12, 1, -8, 17, -13, -2, 48, -44, 28, -27, 31, -25, -15, 19, -7, 50, 26, 2, -15, 30, -19, -10, 10,
            7, -10, 7, 33, -37, -10, 3, 4, 11, -24, 39, -19, 2, -17, 84, -66, -13, -5, 0, 5, 2, 51, 26, 11, -7, -8, 36,
            -18, 2, -18, 3, 13, 26, -26, -20, 23, -13, 14, -17, 14, 68, -82, 3, -5, 19, -19, 11, -6, 1, 78, -35, -44,
            11, -1, 43, 11, -7, -8, 36, -18, 2, -18, 3, 13, 26, -26, -20, 23, -13, 14, -17, 14, 68, -89, 41, -31, -4,
            57, 26, 2, -15, 28, 8, -31, -4, 10, -11, 11, -6, 1, 78, -83, -1, 19, -19, -1, 2, 49, -31, -17, 13, 29, -29,
            -4, 2, -1, -12, 58, 26, 2, -15, 34, -29, -5, 19, -19, 11, -6, 1, 43, -44, 11, -1, 69, -50, -29, -5, 19, -19,
            11, -6, 1, 78, -35, -44, 11, -1, 43, 26, -12, -1, -9, 9, -18, 43, -25, -9, 7, -13, 12, 72, -28, 28, -79, 3,
            8, 24, -25, -9, 7, -13, 12, 11, -7, -8, 36, -18, 2, -18, 3, 13, 26, -26, -20, 23, -13, 14, -17, 14, 68, -79,
            1, 23, -18, -5, 10, -11, -8, 49, -41, 12, -18, 2, 48, -37, 7, -13, 7, 2, 1, 68, -72, 7, -18, 28, -18, -5,
            10, -11, -8, 49, -41, 12, -18, 2, 57, 26, 11, -7, -8, 36, -18, 2, -18, 3, 13, 26, -26, -20, 23, -13, 14,
            -17, 14, 68, -71, 2, -15, 36, -24, -17, 6, 10, 6, 2, -11, 25, -16, -15, 13, 0, -9, 38, -29, -4, 2, -1, -12,
            84, -89, 63, 26, 14, -15, 33, -21, -7, -8, 36, -28, 9, -14, 43, -37, -2, -5, 1, 37, -31, 40, -41, 12, -18,
            2, 11, -7, -8, 36, -18, 2, -18, 3, 13, 26, -26, -20, 23, -13, 14, -17, 14, 68, -85, 5, 12, 3, -19, 15, 21,
            -31, -4, 10, -11, 11, -6, 1, 78, -75, 6, -20, 23, -13, 14, -17, 14, 28, -29, -4, 2, -1, -12, 58, 26, -30,
            -7, 16, -5, 7, 71, -84, 5, 79, -72, -1, 5, -1, 69, -84, 12, 3, 69, -83, -6, 6, -1, 15, -8, 77, -75, 6, -20,
            23, -13, 14, -17, 14, 11, -7, -8, 36, -18, 2, -18, 3, 13, 26, -26, -20, 23, -13, 14, -17, 14, 68, -77, 34,
            -26, -20, 23, -13, 14, -17, 14, 20, -31, -1, -5, 5, 25, -18, -5, 10, -11, -8, 87, -72, 3, -4, 2, -1, -12,
            58, 26, 9, -18, 43, -25, -9, 7, -13, 12, 72, -29, 0, 29, -79, 3, 8, 24, -25, -9, 7, -13, 12, 11, -7, -8, 36,
            -18, 2, -18, 3, 13, 26, -26, -20, 23, -13, 14, -17, 14, 68, -85, 5, 12, 3, -19, 15, 21, -31, -4, 10, -11,
            11, -6, 1, 78, -89, 41, 1, -4, 25, 26, 6, 46, -78, 9, -18, 87, -22, 13, -2, -2, -10, -1, 15, -13, 38, -21,
            -24, 10, -6, 1, 40, -29, -10, -1, 15, -9, 9, -13, 11, -7, -8, 36, -18, 2, -18, 3, 13, 26, -26, -20, 23, -13,
            14, -17, 14, 68, -85, 5, 12, 3, -19, 15, 21, -31, -4, 10, -11, 11, -6, 1, 78, -83, 16, -15, 13, 0, -9, 38,
            -29, -4, 2, -1, -12, 58, 26, -13, -4, 11, -7, -8, 36, -18, 2, -18, 3, 13, 26, -26, -20, 23, -13, 14, -17,
            14, 68, -68, -11, 79, -85, 5, 12, 3, -19, 15, 21, -31, -4, 10, -11, 11, -6, 1, 52, 26, -5, -10, 18, -1, -10,
            7, 11, -7, -8, 36, -18, 2, -18, 3, 13, 26, -26, -20, 23, -13, 14, -17, 14, 68, -79, 1, 26, -27, -6, 18, -5,
            35, -49, 17, -9, -6, 84, -33, -2, -17, 11, -6, 1, -17, 10, 5, 3, -5, 19, -19, 11, -6, 1, -17, 45, -5, 7, 16,
            -71, 2, -15, 38, -19, -21, 13, 2, 6, -19, 11, -6, 1, 44, -31, -17, 42, -29, -4, 2, -1, -12, 84, -76, 11,
            -13, 10, -15, 16, 2, -15, 11, 69, -77, -2, 11, -1, 11, -7, -8, 36, -18, 2, -18, 3, 13, 26, -26, -20, 23,
            -13, 14, -17, 14, 68, -80, -5, 1, 36, -17, -17, 13, -9, -6, 30, -19, 4, -18, 34, -27, 80, -82, 3, 0, -5, 30,
            -19, 4, -18, 61, 2, -15, 48, -37, 8, -11, -3, 8, 26, -20, -17, 11, -2, -5, 44, -45, -5, 0, 5, 2, 77, -66, 1,
            -17, 82, -82, 3, -5, 19, -19, 11, -6, 1, 33, -34, 11, -1, 43, 26, 11, -7, -8, 36, -18, 2, -18, 3, 13, 26,
            -26, -20, 23, -13, 14, -17, 14, 68, -80, -5, 1, 36, -17, -17, 13, -9, -6, 30, -19, 4, -18, 34, -27, 80, -83,
            14, -15, 32, -30, 17, -13, -5, 7, 11, -19, 11, -6, 1, 21, 31, -5, -4, 8, -9, 11, -7, -8, 36, -18, 2, -18, 3,
            13, 26, -26, -20, 23, -13, 14, -17, 14, 68, -85, 5, 12, 3, -19, 15, 21, -31, -4, 10, -11, 11, -6, 1, 78,
            -67, 2, -18, 14, 69, -18, 18, 9, -18, 43, -25, -9, 7, -13, 12, 72, -30, 30, -79, 3, 8, 24, -25, -9, 7, -13,
            12, 11, -7, -8, 36, -18, 2, -18, 3, 13, 26, -26, -20, 23, -13, 14, -17, 14, 68, -79, 1, 23, -18, -5, 10,
            -11, -8, 49, -41, 12, -18, 2, 48, -37, 7, -13, 7, 2, 1, 68, -67, 2, -18, 14, 69, -18, -8, 26, 1, 43, -47,
            13, 4, -19, 15, 28, -37, -2, -5, 1, 49, -44, 1, 0, 9, 2, -17, 11, -6, 1, 66, 12, 2, 0, -9, 3, 2, 0, -9, 4,
            2, 0, -9, 5, 2, 0, -9, 6, 2, 0, -9, 7, 2, 0, -9, 8, 2, 0, -9, 9, -30, -7, 16, -5, 7, 71, -84, 5, 79, -72,
            -1, 5, -1, 69, -84, 12, 3, 69, -83, -6, 6, -1, 15, -8, 77, -75, 6, -20, 23, -13, 14, -17, 14, 68, -83, -2,
            18, 0, -2, -14, 0, 13, -15, 9, 11, -7, -8, 36, -18, 2, -18, 3, 13, 26, -26, -20, 23, -13, 14, -17, 14, 68,
            -80, 8, -17, 6, 10, 6, 2, -11, 25, -16, -15, 13, 0, -9, 23, -18, 5, -16, 12, 72, -88, 62, 26, 11, -7, -8,
            36, -18, 2, -18, 3, 13, 26, -26, -20, 23, -13, 14, -17, 14, 68, -85, 5, 12, 3, -19, 15, 21, -31, -4, 10,
            -11, 11, -6, 1, 78, -67, 2, -18, 14, 69, -17, 17, 11, -7, -8, 36, -18, 2, -18, 3, 13, 26, -26, -20, 23, -13,
            14, -17, 14, 68, -85, 5, 12, 3, -19, 15, 21, -31, -4, 10, -11, 11, -6, 1, 78, -79, 1, 27, -16, -15, 13, 0,
            -9, 34, -35, 12, 2, -19, 11, -6, 1, 19, 43, -45, 35, 26, 13, -21, 13, 2, 6, -19, 11, -6, 1, 15, -3, 1, -17,
            19, -9, 3, -4, 2, -1, -12, 36, -37, -2, -5, 1, 47, -31, -5, -11, 19, -1, -10, 7, 43, 26, 11, -7, -8, 36,
            -18, 2, -18, 3, 13, 26, -26, -20, 23, -13, 14, -17, 14, 68, -88, 40, -31, -4, 57, 26, 2, -15, 33, -16, -15,
            13, 0, -9, 23, -18, 5, -16, 12, 72, -87, 14, 5, -16, 12, 46, 26, -30, -7, 16, -5, 7, 71, -84, 5, 79, -72,
            -1, 5, -1, 69, -84, 12, 3, 69, -83, -6, 6, -1, 15, -8, 77, -75, 6, -20, 23, -13, 14, -17, 14, 68, -70, 5,
            -8, -3, 7, 1, 11, -7, -8, 36, -18, 2, -18, 3, 13, 26, -26, -20, 23, -13, 14, -17, 14, 68, -84, 12, 3, 69,
            -75, 6, -20, 23, -13, 14, -17, 14, 68, -65, -11, -6, 13, 4, -3, -21, 89, -83, 11, -7, -8, 86, 0, 1, -35,
            -44, 1, -5, 10, 5, -1, -13, 82, -84, 5, 79, -85, 5, 12, 3, -19, 15, 69, -84, 12, 3, 69, -80, 1, -4, 10, -11,
            11, -6, 1, 47, 11, -7, -8, 36, -18, 2, -18, 3, 13, 26, -26, -20, 23, -13, 14, -17, 14, 68, -77, 34, -26,
            -20, 23, -13, 14, -17, 14, 20, -31, -1, -5, 5, 25, -18, -5, 10, -11, -8, 87, -87, 14, 5, -16, 12, 46, 26,
            -13, 10, -14, 3, 6, 5, 11, -7, -8, 36, -18, 2, -18, 3, 13, 26, -26, -20, 23, -13, 14, -17, 14, 68, -82, 13,
            -11, 15, -8, -9, 82, -84, 2, 17, -13, -5, 7, 11, -19, 15, 21, -17, -17, 13, -9, -6, 30, -19, 4, -18, 61, 26,
            1, 34, -21, -24, 10, -6, 1, 84, -85, 5, 12, 3, -19, 15, 26, -26, -20, 23, -13, 14, -17, 14, 68, -87, 14, 5,
            -16, 12, 46, 26, 2, -15, 30, -19, -10, 10, 7, -10, 7, 33, -37, -10, 3, 4, 11, -24, 39, -19, 2, -17, 84, -82,
            9, 2, -1, -12, 58, 26, 15, -18, -1, 15, 40, -31, -5, -11, 19, -1, -10, 7, 34, -44, -1, -9, 63, 26, -5, -5,
            14, -15, 1, 69, -57, 2, -15, 33, -33, 19, -1, -10, 7, 28, -37, -5, 14, -15, 50, -45, -5, 0, 5, 2, 69, -1,
            -17, 26, 0, -1, 3, -19, 14, 0, -2, -5, 7, 71, -83, 14, 2, -18, 3, 13, 2, -9, 3, -7, 14, -13, 14, -17, 14,
            68, -78, -1, 1, 9, 11, -7, -8, 36, -18, 2, -18, 3, 13, 26, -26, -20, 23, -13, 14, -17, 14, 68, -85, 5, 12,
            3, -19, 15, 21, -31, -4, 10, -11, 11, -6, 1, 78, -79, 1, 27, -16, -15, 13, 0, -9, 34, -35, 12, 2, -19, 11,
            -6, 1, 19, 42, -44, 35, 26, -1, 19, -19, -1, 2, 20, -3, 1, -17, 19, -9, 3, -4, 2, -1, -12, -1, 3, -19, 14,
            0, -2, -5, 7, 71, -83, 14, 2, -18, 3, 13, 2, -9, 3, -7, 14, -13, 14, -17, 14, 68, -68, -5, -10, 18, -1, -10,
            7, 69, -68, -17, 16, 69, -84, 5, 79, -79, -6, 1, 84, -79, 9, 70, -77, 8, -8, -2, -3, -7, 89, -69, -13, 0, 3,
            -3, 11, -7, -8, 36, -18, 2, -18, 3, 13, 26, -26, -20, 23, -13, 14, -17, 14, 68, -67, 2, -18, 14, 69, -78,
            -1, -3, 5, 12, -11, 76, -76, 11, -17, 11, 2, -13, 82, -84, 12, 7, -13, 78, -44, -3, 3, 0, 3, -7, 1, -1, 48,
            -72, 3, -4, 2, -1, -12, 11, -7, -8, 36, -18, 2, -18, 3, 13, 26, -26, -20, 23, -13, 14, -17, 14, 68, -85, 5,
            12, 3, -19, 15, 21, -31, -4, 10, -11, 11, -6, 1, 78, -77, 34, -26, -20, 23, -13, 14, -17, 14, 21, -23, 0,
            -13, 14, -15, 58, 26, 11, -7, -8, 36, -18, 2, -18, 3, 13, 26, -26, -20, 23, -13, 14, -17, 14, 68, -85, 5,
            12, 3, -19, 15, 21, -31, -4, 10, -11, 11, -6, 1, 78, -88, 40, 1, -4, 25, 26, 11, -7, -8, 36, -18, 2, -18, 3,
            13, 26, -26, -20, 23, -13, 14, -17, 14, 68, -85, 5, 12, 3, -19, 15, 21, -31, -4, 10, -11, 11, -6, 1, 78,
            -71, 2, -15, 33, -16, -15, 13, 0, -9, 23, -18, 5, -16, 12, 64, -1, -17, 26, 2, -15, 33, -33, 19, -19, -1, 2,
            49, -31, -17, 42, -29, -4, 2, -1, -12, 58, 26, 11, -7, -8, 36, -18, 2, -18, 3, 13, 26, -26, -20, 23, -13,
            14, -17, 14, 68, -82, 3, 0, -5, 30, -19, 4, -18, 61, 26, 1, 34, -21, -24, 10, -6, 1, 84, -85, 5, 12, 3, -19,
            15, 26, -26, -20, 23, -13, 14, -17, 14, 68, -88, 40, -31, -4, 57, 26, 2, -15, 38, -19, -21, 13, 2, 6, -19,
            11, -6, 1, 44, -31, -17, 42, -29, -4, 2, -1, -12, 84, -70, -3, -5, 13, -11, 50, 1, 34, -21, -24, 10, -6, 1,
            84, -85, 5, 12, 3, -19, 15, 26, -26, -20, 23, -13, 14, -17, 14, 68, -78, 13, -21, 13, 2, 6, -19, 11, -6, 1,
            44, -31, -17, 42, -29, -4, 2, -1, -12, 58, 26, 11, -7, -8, 36, -18, 2, -18, 3, 13, 26, -26, -20, 23, -13,
            14, -17, 14, 68, -77, 23, 11, -8, -18, 2, -18, 3, 13, 33, -37, 8, -11, -3, 8, 27, -29, -10, -1, 15, -9, 9,
            -13, 56, -5, 9, 11, -26, 28, -9, 11, -18, 0, -12, 11, 15, -19, 4, 3, -5, 19, -19, 11, -6, 1, -17, 38, 9, 16,
            -71, 2, -15, 38, -19, -21, 13, 2, 6, -19, 11, -6, 1, 44, -31, -17, 42, -29, -4, 2, -1, -12, 84, -76, 11,
            -13, 10, -15, 16, 2, -15, 11, 69, -77, -2, 11, -1, -71, 2, -15, 38, -19, -21, 13, 2, 6, -19, 11, -6, 1, 44,
            -31, -17, 42, -29, -4, 2, -1, -12, 84, -80, 8, -17, 6, 10, 6, 2, -11, 50, 26, 14, -5, 10, -11, -8};
    /**
     * Error messages already delivered to keyboardListener; add returns false for a repeat, so
     * each message reaches the listener at most once until dismissPopup clears the set. It is
     * created in initFromAttributes, which is skipped in edit mode.
     */
    public HashSet reportedErrors;
    /**
     * Set to true only when onCreateInputConnection runs while no connection was held yet; cleared
     * through clearConnectionPending.
     */
    public boolean connectionPending;
    /**
     * Content view of the popup, produced by keyboardLayoutHolder.createKeyboardView; its Keyboard
     * supplies the width and height sent to listeners and the dialog offset in
     * updatePopupPosition.
     */
    public KeyboardView keyboardView;
    /**
     * Scratch buffer in addText holding only the inserted string after the field's filters have
     * run on it; its length sets the cursor when the text shrinks.
     */
    public Editable inputEditable;
    /**
     * Scratch copy of the field's text in addText; the insertion is applied here and the result is
     * written back with setText.
     */
    public Editable mirrorEditable;
    /**
     * Created lazily in showKeyboard and set back to null by dismissPopup only when it was
     * showing; many methods treat null as no keypad.
     */
    public PopupWindow popupWindow;
    /**
     * Rebuilt on every popup creation with the current randomized flag and the requested caps
     * state; onLayout reads its capsLockState when it has to recreate the popup.
     */
    public SecureKeypadController keyboardLayoutHolder;
    /**
     * Final and fixed at CAPS_LOCK_STATE_LOWER in every constructor; onLayout and
     * onWindowFocusChanged pass it to showKeyboard.
     */
    public final CapsLockState capsLockState;
    /**
     * Taken from the static VKeySecureKeypad.onVKSecureKeyboardListener at construction, so a
     * listener set there later does not reach this field; setKeyBoardListener replaces it.
     */
    public OnVKSecureKeyboardListener keyboardListener;
    /**
     * Last connection returned by the superclass; showKeyboard builds a popup only while this is
     * non-null.
     */
    public InputConnection inputConnection;
    /**
     * Chooses in translateRootView between giving the parent a bottom margin and translating views
     * with setTranslationY.
     */
    public boolean adjustMode;
    /**
     * Changes which view translateRootView moves, disables the x shift in calcXOffset, and enables
     * updatePopupPosition and the dialog listener callbacks.
     */
    public boolean inDialog;
    public OnVKKeyBoardDialogListener keyBoardDialogListener;
    /**
     * Passed to each SecureKeypadController the field builds.
     */
    public boolean randomized;
    /**
     * Visible frame edges at or beyond these limits are treated as invalid by getVisibleFrame,
     * which then rebuilds the frame from screen and bar sizes.
     */
    public final int upperBound;
    public final int lowerBound;
    /**
     * Rotation recorded by onConfigurationChanged and onLayout; onLayout compares it with the
     * current rotation to detect a turn of the screen.
     */
    public int lastRotation;
    /**
     * One instance per field, so registerLayoutListener can remove it before adding it again and
     * the decor root never holds it twice.
     */
    public final LayoutChangeListener layoutListener;

    /**
     * Every constructor sets the same defaults before initFromAttributes so that its error paths
     * can read keyboardListener.
     */
    public VKSecureEditText(final Context context) {
        super(context);
        connectionPending = false;
        keyboardListener = VKeySecureKeypad.onVKSecureKeyboardListener;
        capsLockState = CapsLockState.CAPS_LOCK_STATE_LOWER;
        upperBound = 9000;
        lowerBound = -9000;
        layoutListener = new LayoutChangeListener(this);
        // In the layout editor no keypad or Activity state is set up, and reportedErrors is left
        // unset.
        if (!this.isInEditMode()) {
            this.initFromAttributes(null);
        }
    }

    /**
     * XML constructor; the attribute set is forwarded so inDialog, adjustMode and randomized can
     * be read.
     */
    public VKSecureEditText(final Context context, final AttributeSet set) {
        super(context, set);
        connectionPending = false;
        keyboardListener = VKeySecureKeypad.onVKSecureKeyboardListener;
        capsLockState = CapsLockState.CAPS_LOCK_STATE_LOWER;
        upperBound = 9000;
        lowerBound = -9000;
        layoutListener = new LayoutChangeListener(this);
        if (!this.isInEditMode()) {
            this.initFromAttributes(set);
        }
    }

    /**
     * Same as the two-argument constructor plus a default style attribute.
     */
    public VKSecureEditText(final Context context, final AttributeSet set, final int n) {
        super(context, set, n);
        connectionPending = false;
        keyboardListener = VKeySecureKeypad.onVKSecureKeyboardListener;
        capsLockState = CapsLockState.CAPS_LOCK_STATE_LOWER;
        upperBound = 9000;
        lowerBound = -9000;
        layoutListener = new LayoutChangeListener(this);
        if (!this.isInEditMode()) {
            this.initFromAttributes(set);
        }
    }

    /**
     * Exposes the private calcXOffset to other classes.
     */
    public static int xOffsetOf(final VKSecureEditText editText, final View view) {
        return editText.calcXOffset(view);
    }

    /**
     * Exposes the private getVisibleWidth, the width of the visible display frame of the given
     * view.
     */
    public static int visibleWidthOf(final VKSecureEditText editText, final View view) {
        return editText.getVisibleWidth(view);
    }

    /**
     * Returns the fixed caps state field, not the state of the current keyboardLayoutHolder.
     */
    public static CapsLockState getCapsLockState(final VKSecureEditText editText) {
        return editText.capsLockState;
    }

    /**
     * Reports a soft keyboard as shown when the field has focus and more than 100 pixels of
     * display height lie outside the visible window frame. Example: a 2340 px tall display with a
     * visible frame from 63 to 1300 leaves 2340 − 1237 = 1103 px, so the result is true. Without a
     * host Activity the result is false.
     */
    public static boolean isSoftKeyboardShown(final VKSecureEditText editText) {
        if (editText.hasFocus()) {
            final Activity activity = editText.getActivity();
            if (activity != null) {
                final View decorView = activity.getWindow().getDecorView();
                final Rect visibleFrame = new Rect();
                decorView.getWindowVisibleDisplayFrame(visibleFrame);
                final Display display = editText.getActivity().getWindowManager().getDefaultDisplay();
                final DisplayMetrics displayMetrics = new DisplayMetrics();
                display.getMetrics(displayMetrics);
                if (displayMetrics.heightPixels - (visibleFrame.bottom - visibleFrame.top) > 100) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Read-only view of connectionPending for other classes.
     */
    public static boolean isConnectionPending(final VKSecureEditText editText) {
        return editText.connectionPending;
    }

    /**
     * Read-only view of inDialog for other classes.
     */
    public static boolean isInDialog(final VKSecureEditText editText) {
        return editText.inDialog;
    }

    /**
     * Can be null when the keypad is disabled or setup failed.
     */
    public static KeyboardView getKeyboardView(final VKSecureEditText editText) {
        return editText.keyboardView;
    }

    /**
     * Null while no popup has been created or after a showing popup was dismissed.
     */
    public static PopupWindow getPopupWindow(final VKSecureEditText editText) {
        return editText.popupWindow;
    }

    /**
     * Forwards to translateRootView, which does nothing when the keypad is disabled.
     */
    public static void setRootTranslation(final VKSecureEditText editText, final int offset) {
        editText.translateRootView(offset);
    }

    /**
     * Only calls showKeyboard with the state; if a popup is already showing, showKeyboard returns
     * early and the state has no effect until a new popup is built.
     */
    public static void updateCapsLockState(final VKSecureEditText editText, final CapsLockState state) {
        editText.showKeyboard(state);
    }

    /**
     * Clears connectionPending and returns false whatever the second argument is.
     */
    public static boolean clearConnectionPending(final VKSecureEditText editText, final boolean unused) {
        editText.connectionPending = false;
        return false;
    }

    /**
     * Converts density-independent pixels using the system display metrics: px = dp × densityDpi /
     * 160, rounded. Example: 220 dp at 420 dpi gives 220 × 2.625 = 577.5, which rounds to 578.
     */
    public static int convertDpToPixel(final float dp) {
        final float px = dp * (Resources.getSystem().getDisplayMetrics().densityDpi / 160.0F);
        decodeString(552, stringTable[1295], stringTable[304]);
        new StringBuilder().append(decodeString(874, stringTable[1295], stringTable[27])).append(px);
        return Math.round(px);
    }

    /**
     * Inserts keypad text at the cursor, or replaces the selection, while keeping the field's
     * InputFilters in force, then moves the cursor after the inserted text. The result is built in
     * mirrorEditable and written back with setText. Any exception is reported once through
     * keyboardListener and leaves the text unchanged.
     */
    public void addText(final String s) {
        try {
            final int selectionStart = this.getSelectionStart();
            int selectionEnd = this.getSelectionEnd();
            final Editable text = this.getText();
            final InputFilter[] filters = text.getFilters();
            // Running the filters on the inserted string alone gives its accepted length, which
            // the shrinking case below uses for the cursor.
            this.inputEditable.delete(0, this.inputEditable.length());
            this.inputEditable.setFilters(filters);
            this.inputEditable.insert(0, s);
            decodeString(552, stringTable[1295], stringTable[304]);
            new StringBuilder().append(decodeString(2073, stringTable[31], stringTable[12])).append(this.inputEditable.toString());
            // The filters are set only after the current text is copied, so the existing text is
            // not filtered again and only the insertion passes through them.
            this.mirrorEditable.delete(0, this.mirrorEditable.length());
            this.mirrorEditable.insert(0, text.toString());
            this.mirrorEditable.setFilters(filters);
            decodeString(552, stringTable[1295], stringTable[304]);
            new StringBuilder().append(decodeString(2411, stringTable[31], stringTable[24])).append(this.mirrorEditable.toString());
            final int length = text.length();
            int length2;
            // A collapsed selection inserts; a real selection is replaced.
            if (selectionStart == selectionEnd) {
                length2 = this.mirrorEditable.insert(selectionStart, s).length();
            } else {
                length2 = this.mirrorEditable.replace(selectionStart, selectionEnd, s).length();
            }
            // Grown text keeps the cursor at the same distance from the end. Example: "abcd" with
            // the cursor at 2 plus "xy" gives "abxycd" of length 6, so selectionEnd = 6 − (4 − 2)
            // = 4, just after "xy".
            if (length2 > length) {
                decodeString(552, stringTable[1295], stringTable[304]);
                decodeString(1755, stringTable[82], stringTable[43]);
                selectionEnd = this.mirrorEditable.length() - (length - selectionEnd);
            } else if (length2 == length) {
                // Equal length, such as a filter rejecting the insertion or a replacement of the
                // same size, leaves selectionEnd where it was.
                decodeString(552, stringTable[1295], stringTable[304]);
                decodeString(1310, stringTable[82], stringTable[75]);
            } else {
                decodeString(552, stringTable[1295], stringTable[304]);
                decodeString(1039, stringTable[82], stringTable[43]);
                // Shorter text puts the cursor at selectionStart plus the filtered insertion
                // length. Example: "abcdef" with 1..5 selected, replaced by "z", gives "azf", and
                // selectionEnd = 5 − 4 + 1 = 2.
                selectionEnd = selectionEnd - (selectionEnd - selectionStart) + this.inputEditable.toString().length();
            }
            // setText replaces the whole Editable, so the cursor is set again just after it.
            this.setText(this.mirrorEditable.toString());
            this.setSelection(selectionEnd);
        } catch (Exception ex) {
            // Each catch block in the class uses its own message, so the deduplication in
            // reportedErrors keeps failures from different places apart.
            final String error = decodeString(1866, stringTable[41], stringTable[9]);
            if (this.reportedErrors.add(error) && this.keyboardListener != null) {
                this.keyboardListener.onKeyboardDisplayError(error);
            }
        }
    }

    /**
     * Walks the chain of wrapped base contexts until it meets an Activity. A base context that is
     * not a ContextWrapper ends the loop with null, as does any exception, which is also reported
     * once.
     */
    public Activity getActivity() {
        Context appContext = this.getContext();
        try {
            // Both ContextThemeWrapper types extend ContextWrapper, so the loop continues as long
            // as the context is any kind of wrapper.
            while (appContext instanceof ContextThemeWrapper || appContext instanceof android.view.ContextThemeWrapper
                    || appContext instanceof ContextWrapper) {
                if (appContext instanceof Activity) {
                    return (Activity) appContext;
                }
                if (appContext instanceof ContextThemeWrapper) {
                    appContext = ((ContextThemeWrapper) appContext).getBaseContext();
                } else {
                    appContext = ((ContextWrapper) appContext).getBaseContext();
                }
            }
            return null;
        } catch (Exception ex) {
            final String error = decodeString(1870, stringTable[41], stringTable[9]);
            if (this.reportedErrors.add(error) && this.keyboardListener != null) {
                this.keyboardListener.onKeyboardDisplayError(error);
            }
        }
        return null;
    }

    /**
     * Display.getSize excludes some system decorations, so on devices with an on-screen navigation
     * bar this is smaller than getRealScreenSize. Without a WindowManager the point stays (0, 0).
     */
    public Point getAppUsableScreenSize() {
        final WindowManager windowManager = (WindowManager) this.getContext().getSystemService(decodeString(3096, stringTable[146], stringTable[11]));
        final Display defaultDisplay;
        if (windowManager != null) {
            defaultDisplay = windowManager.getDefaultDisplay();
        } else {
            defaultDisplay = null;
        }
        final Point point = new Point();
        if (defaultDisplay != null) {
            defaultDisplay.getSize(point);
        }
        return point;
    }

    public boolean getInDialog() {
        return this.inDialog;
    }

    public boolean getRandomized() {
        return this.randomized;
    }

    /**
     * getRealSize includes the system decorations; without a WindowManager the point stays (0, 0).
     */
    public Point getRealScreenSize() {
        final WindowManager windowManager = (WindowManager) this.getContext().getSystemService(decodeString(3096, stringTable[146], stringTable[11]));
        final Display defaultDisplay;
        if (windowManager != null) {
            defaultDisplay = windowManager.getDefaultDisplay();
        } else {
            defaultDisplay = null;
        }
        final Point point = new Point();
        if (defaultDisplay != null) {
            defaultDisplay.getRealSize(point);
        }
        return point;
    }

    public boolean isAdjustMode() {
        return this.adjustMode;
    }

    /**
     * Treats any gap between the usable and the real display size as a navigation bar. Example:
     * real 1080×2340 against usable 1080×2214 gives true through the height test; equal sizes give
     * false.
     */
    public boolean isHaveHardNavigationBar() {
        final Point appUsableScreenSize = this.getAppUsableScreenSize();
        final Point realScreenSize = this.getRealScreenSize();
        boolean b = true;
        // A narrower usable width, as with a side bar in landscape, decides the result before the
        // height test.
        if (appUsableScreenSize.x < realScreenSize.x) {
            return true;
        }
        if (appUsableScreenSize.y >= realScreenSize.y) {
            b = false;
        }
        decodeString(552, stringTable[1295], stringTable[304]);
        new StringBuilder().append(decodeString(810, stringTable[18], stringTable[824])).append(b);
        return b;
    }

    /**
     * Rotations and other configuration changes close a showing popup and post a refresh 150 ms
     * later instead of moving it in place.
     */
    @Override
    public void onConfigurationChanged(final Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (!AppConfig.keypadEnabled) {
            return;
        }
        // Saving the new rotation here means the next onLayout does not treat this change as a
        // rotation and does not reshow the popup a second time.
        this.lastRotation = this.getDisplayRotation();
        this.notifyDialogKeyboardChanged(false);
        if (this.popupWindow != null && this.popupWindow.isShowing()) {
            this.dismissPopup();
            this.postDelayed(new EditTextRefreshRunnable(this), 150L);
        }
    }

    /**
     * Lets the superclass build the connection and, with the keypad enabled, strips the text input
     * class from the EditorInfo and posts a state task 200 ms later.
     */
    @Override
    public InputConnection onCreateInputConnection(final EditorInfo editorInfo) {
        decodeString(552, stringTable[1295], stringTable[304]);
        new StringBuilder().append(decodeString(1822, stringTable[53], stringTable[824])).append(Integer.toHexString(this.hashCode()));
        // Only the first connection for this field marks the connection as pending; later
        // recreations keep the flag as it is.
        if (inputConnection == null) {
            connectionPending = true;
        }
        inputConnection = super.onCreateInputConnection(editorInfo);
        if (AppConfig.keypadEnabled) {
            // The class is zeroed (x ^ x is 0) and only TYPE_TEXT_FLAG_NO_SUGGESTIONS is kept,
            // which stops the system IME from treating the field as text.
            if ((editorInfo.inputType & EditorInfo.TYPE_MASK_CLASS) == EditorInfo.TYPE_CLASS_TEXT) {
                decodeString(552, stringTable[1295], stringTable[304]);
                decodeString(3001, stringTable[1520], stringTable[24]);
                editorInfo.inputType = (editorInfo.inputType ^ editorInfo.inputType);
                editorInfo.inputType |= EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
            }
            this.postDelayed(new EditTextStateRunnable(this), 200L);
        }
        return inputConnection;
    }

    /**
     * Gaining focus announces the keyboard and posts FocusShowTask after 200 ms; losing focus, or
     * a disabled keypad, dismisses the popup.
     */
    @Override
    public void onFocusChanged(final boolean b, final int n, final Rect rect) {
        super.onFocusChanged(b, n, rect);
        if (!AppConfig.keypadEnabled) {
            this.dismissPopup();
            return;
        }
        if (b) {
            final int rotation = this.getDisplayRotation();
            this.notifyKeyboardChanged(true);
            // Rotation values 1 and 3 are the landscape quarter turns; the dialog listener is told
            // about the keyboard only in the other two rotations.
            if (rotation != 1 && rotation != 3) {
                this.notifyDialogKeyboardChanged(true);
            }
            decodeString(552, stringTable[1295], stringTable[304]);
            decodeString(770, stringTable[150], stringTable[81]);
            this.postDelayed(new FocusShowTask(this), 200L);
        } else {
            this.dismissPopup();
        }
    }

    /**
     * Any other key, or Back while no popup is showing, goes to the normal EditText handling.
     */
    @Override
    public boolean onKeyDown(final int n, final KeyEvent keyEvent) {
        // Back closes the keypad and consumes the event instead of leaving the screen.
        if (n == KeyEvent.KEYCODE_BACK && AppConfig.keypadEnabled && this.popupWindow != null && this.popupWindow.isShowing()) {
            this.dismissPopup();
            return true;
        }
        return super.onKeyDown(n, keyEvent);
    }

    /**
     * After each layout pass, moves or rebuilds the popup to fit the current rotation and visible
     * frame. A showing popup after a rotation is recreated; otherwise an existing popup is updated
     * with new offsets and width, keeping its height.
     */
    @Override
    public void onLayout(final boolean b, final int i, final int j, final int k, final int n) {
        super.onLayout(b, i, j, k, n);
        if (!AppConfig.keypadEnabled) {
            return;
        }
        decodeString(552, stringTable[1295], stringTable[304]);
        decodeString(1370, stringTable[1520], stringTable[23]);
        final View rootView = this.getRootView();
        final int rotation = this.getDisplayRotation();
        // Compared with the rotation saved at the last configuration change or rotation handled
        // here.
        final boolean rotated = this.lastRotation != rotation;
        // dismissPopup sets popupWindow to null because it was showing, so showKeyboard builds a
        // new popup sized for the new orientation.
        if (this.popupWindow != null && this.popupWindow.isShowing() && rotated) {
            this.lastRotation = rotation;
            this.dismissPopup();
            decodeString(552, stringTable[1295], stringTable[304]);
            decodeString(639, stringTable[150], stringTable[1058]);
            this.showKeyboard(capsLockState);
            return;
        }
        PopupWindow popupWindow;
        int xOffset;
        int bottomOffset = 0;
        int visibleWidth;
        // Runs only for an existing popup, showing or not, and not on a detected rotation.
        if (!rotated && (popupWindow = this.popupWindow) != null) {
            final int height = popupWindow.getHeight();
            // In rotations 0 and 2 the popup keeps its width and gets the bottom offset from
            // getYOffset.
            if (rotation != 3 && rotation != 1) {
                xOffset = this.calcXOffset(rootView);
                bottomOffset = this.getBottomOffset(rootView);
                visibleWidth = this.popupWindow.getWidth();
            } else {
                // In landscape the value from getYOffset is the side bar thickness; the popup
                // takes the visible width and shifts left by half of it, and its y offset stays 0.
                // Example: 126 gives xOffset −63.
                final int yOffset = this.getYOffset(rootView);
                decodeString(552, stringTable[1295], stringTable[304]);
                new StringBuilder().append(decodeString(2915, stringTable[53], stringTable[65])).append(yOffset);
                // A landscape y offset of 0 while the popup is not showing means it cannot be
                // adjusted in place, so the popup is recreated with the current caps state.
                if (yOffset == 0 && !this.popupWindow.isShowing()) {
                    final CapsLockState state = this.keyboardLayoutHolder.capsLockState;
                    this.dismissPopup();
                    this.showKeyboard(state);
                    return;
                }
                visibleWidth = this.getVisibleWidth(rootView);
                xOffset = -yOffset / 2;
            }
            decodeString(552, stringTable[1295], stringTable[304]);
            new StringBuilder().append(decodeString(2858, stringTable[53], stringTable[2039])).append(xOffset);
            decodeString(552, stringTable[1295], stringTable[304]);
            new StringBuilder().append(decodeString(665, stringTable[53], stringTable[2039])).append(bottomOffset);
            decodeString(552, stringTable[1295], stringTable[304]);
            new StringBuilder().append(decodeString(2349, stringTable[53], stringTable[52])).append(visibleWidth);
            // The height passed back is the popup's own, so only the position and width change.
            this.popupWindow.update(xOffset, bottomOffset, visibleWidth, height);
            // Both follow every in-place update so helper tasks and the dialog position see the
            // new geometry.
            this.scheduleShowKeyboard();
            this.updatePopupPosition();
        }
    }

    /**
     * Key code 10 closes the keypad while it is enabled; other codes are ignored here.
     */
    @Override
    public void onSpecialKeyClicked(final int n) {
        // Nothing else is done for special keys, so other codes have no effect on the popup.
        if (n == 10 && AppConfig.keypadEnabled) {
            this.dismissPopup();
        }
    }

    @Override
    public boolean onTextContextMenuItem(final int n) {
        if (AppConfig.keypadEnabled) {
            // The clipboard policy is chosen by matching AppConfig.clipboardMode. The first
            // mode uses the default handling, the second blocks clipboard actions with a toast,
            // and the third uses the custom handling below.
            if (decodeString(stringSeed & 0x16e, stringTable[82], stringTable[35]).equals(AppConfig.clipboardMode)) {
                decodeString(552, stringTable[1295], stringTable[304]);
                decodeString(2456, stringTable[75], stringTable[2039]);
                return super.onTextContextMenuItem(n);
            }
            if (decodeString(1484, stringTable[75], stringTable[150]).equals(AppConfig.clipboardMode)) {
                decodeString(552, stringTable[1295], stringTable[304]);
                decodeString(439, stringTable[75], stringTable[243]);
                Toast.makeText(this.getContext(), decodeString(748, stringTable[1487], stringTable[1295]), Toast.LENGTH_LONG).show();
                return false;
            }
            if (decodeString(741, stringTable[150], stringTable[11]).equals(AppConfig.clipboardMode)) {
                decodeString(552, stringTable[1295], stringTable[304]);
                decodeString(471, stringTable[75], stringTable[250]);
                try {
                    switch (n) {
                        // Select all covers the whole text; nothing is copied.
                        case android.R.id.selectAll:
                            decodeString(552, stringTable[1295], stringTable[304]);
                            decodeString(834, stringTable[150], stringTable[172]);
                            this.setSelection(0, this.getText().length());
                            return true;
                        // Cut and copy share copyOrCutSelection, which can throw VGException from
                        // the encryption step.
                        case android.R.id.cut:
                            decodeString(552, stringTable[1295], stringTable[304]);
                            decodeString(746, stringTable[1295], stringTable[146]);
                            this.copyOrCutSelection(n);
                            return true;
                        case android.R.id.copy:
                            decodeString(552, stringTable[1295], stringTable[304]);
                            decodeString(1036, stringTable[1295], stringTable[35]);
                            this.copyOrCutSelection(n);
                            return true;
                        // Paste reads the last item of the primary clip, turns it back from hex
                        // and decrypts it when a key is set, then inserts it through addText so
                        // filters and cursor handling apply.
                        case android.R.id.paste: {
                            decodeString(552, stringTable[1295], stringTable[304]);
                            decodeString(2407, stringTable[172], stringTable[9]);
                            final ClipboardManager clipboardManager = (ClipboardManager) this.getContext().getSystemService(decodeString(109, stringTable[1295], stringTable[92]));
                            CharSequence text;
                            // An empty clipboard or a missing ClipboardManager pastes an empty
                            // string.
                            if (clipboardManager != null && clipboardManager.getPrimaryClip() != null) {
                                final int lastItem = clipboardManager.getPrimaryClip().getItemCount() - 1;
                                text = clipboardManager.getPrimaryClip().getItemAt(lastItem).getText();
                            } else {
                                text = "";
                            }
                            // Non-text clip items have no text
                            if (text == null) {
                                text = "";
                            }
                            try {
                                // Clipboard content is hex encoded and encrypted when a key is set
                                final String string = text.toString();
                                // Each pair of hex digits becomes one byte. Example: "4a7f" gives
                                // the bytes 0x4A and 0x7F. An odd-length string throws at its last
                                // pair and lands in the catch below.
                                final int length = string.length();
                                final byte[] bytes = new byte[length / 2];
                                for (int index = 0; index < length; index += 2) {
                                    bytes[index / 2] = (byte) ((Character.digit(string.charAt(index), 16) << 4)
                                            + Character.digit(string.charAt(index + 1), 16));
                                }
                                // When clipboardKey is null the parsed bytes are not used and the
                                // clip text is inserted as it is.
                                if (AppConfig.clipboardKey != null) {
                                    text = new String(CryptoBuilder.decrypt(bytes, AppConfig.clipboardKey));
                                }
                            } catch (Exception exception) {
                                // On a parse or decrypt failure the error is reported once and the
                                // raw clip text is pasted instead.
                                final String error = decodeString(1846, stringTable[41], stringTable[9]);
                                if (this.reportedErrors.add(error) && this.keyboardListener != null) {
                                    this.keyboardListener.onKeyboardDisplayError(error);
                                }
                            }
                            this.addText(text.toString());
                            return true;
                        }
                        // Other menu ids are consumed without any action.
                        default:
                            return true;
                    }
                } catch (VGException ex) {
                    // Only VGException is caught here; the menu action returns false after the
                    // error is reported once.
                    decodeString(552, stringTable[1295], stringTable[304]);
                    decodeString(stringSeed | 0x900, stringTable[75], stringTable[697]);
                    final String error = decodeString(1850, stringTable[41], stringTable[9]);
                    if (this.reportedErrors.add(error) && this.keyboardListener != null) {
                        this.keyboardListener.onKeyboardDisplayError(error);
                    }
                    return false;
                }
            }
        }
        // Reached when the keypad is disabled or clipboardMode matches none of the three modes.
        return super.onTextContextMenuItem(n);
    }

    /**
     * While the keypad is enabled, performClick runs for every motion event, and each finger lift
     * hides the system IME and posts ShowAfterTouchTask; the event always goes on to the
     * superclass afterwards.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent motionEvent) {
        if (AppConfig.keypadEnabled) {
            this.performClick();
            // The system IME is hidden immediately, and the keypad is shown 200 ms later.
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                this.hideSystemKeyboard();
                decodeString(552, stringTable[1295], stringTable[304]);
                decodeString(1490, stringTable[150], stringTable[81]);
                this.postDelayed(new ShowAfterTouchTask(this), 200L);
            }
        }
        return super.onTouchEvent(motionEvent);
    }

    /**
     * Regaining window focus while a popup exists calls showKeyboard, which returns early if the
     * popup is still showing; any other case dismisses the popup.
     */
    @Override
    public void onWindowFocusChanged(final boolean b) {
        decodeString(552, stringTable[1295], stringTable[304]);
        final StringBuilder builder = new StringBuilder();
        final byte key = stringTable[150];
        builder.append(decodeString(1059, key, key | 0x31)).append(b);
        super.onWindowFocusChanged(b);
        // Field focus, not window focus, decides whether the keypad stays.
        final boolean focused = this.isFocused();
        decodeString(552, stringTable[1295], stringTable[304]);
        new StringBuilder().append(decodeString(301, stringTable[150], stringTable[337])).append(focused);
        if (!AppConfig.keypadEnabled) {
            this.dismissPopup();
            return;
        }
        // A focused field with no popup also goes to dismissPopup, which still resets the root
        // translation and clears reportedErrors.
        if (focused && this.popupWindow != null) {
            decodeString(552, stringTable[1295], stringTable[304]);
            decodeString(694, stringTable[150], stringTable[71]);
            this.showKeyboard(this.capsLockState);
        } else {
            decodeString(552, stringTable[1295], stringTable[304]);
            decodeString(1775, stringTable[150], stringTable[71]);
            this.dismissPopup();
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Read only when translateRootView runs, so a change applies from the next translation.
     */
    public void setAdjustMode(final boolean adjustMode) {
        this.adjustMode = adjustMode;
    }

    /**
     * Also set from the XML attribute; affects offsets, the translated view and the dialog
     * callbacks.
     */
    public void setInDialog(final boolean inDialog) {
        this.inDialog = inDialog;
    }

    /**
     * Notified by notifyDialogKeyboardChanged and consulted by updatePopupPosition.
     */
    public void setKeyBoardDialogListener(final OnVKKeyBoardDialogListener keyBoardDialogListener) {
        this.keyBoardDialogListener = keyBoardDialogListener;
    }

    /**
     * Replaces the listener copied from VKeySecureKeypad at construction.
     */
    public void setKeyBoardListener(final OnVKSecureKeyboardListener keyboardListener) {
        this.keyboardListener = keyboardListener;
    }

    /**
     * Only keyboard controllers built afterwards use the new value.
     */
    public void setRandomized(final boolean randomized) {
        this.randomized = randomized;
    }

    /**
     * The y offset for the popup: getYOffset in rotations 0 and 2, and 0 in landscape, where the
     * bar is on a side.
     */
    private int getBottomOffset(final View view) {
        final int rotation = this.getDisplayRotation();
        if (rotation != 1 && rotation != 3) {
            return this.getYOffset(view);
        }
        return 0;
    }

    /**
     * Pixels between the bottom of the visible frame and the bottom of the real screen. Example:
     * real height 2340 and frame bottom 2214 give 126.
     */
    private int getBottomGap(final View view) {
        final Rect visibleFrame = this.getVisibleFrame(view);
        final int realScreenHeight = this.getRealScreenHeight();
        final int rotation = this.getDisplayRotation();
        decodeString(552, stringTable[1295], stringTable[304]);
        new StringBuilder().append(decodeString(1622, stringTable[1], stringTable[1179])).append(rotation);
        final int n = realScreenHeight - visibleFrame.bottom;
        decodeString(552, stringTable[1295], stringTable[304]);
        new StringBuilder().append(decodeString(843, stringTable[1], stringTable[250])).append(n);
        return n;
    }

    /**
     * Builds the clip from the selection and, for cut, removes it from the text. With a
     * clipboardKey the bytes are encrypted and written as hex characters, which the paste branch
     * of onTextContextMenuItem reverses with the same key.
     */
    private void copyOrCutSelection(final int n) throws VGException {
        final int selectionStart = this.getSelectionStart();
        final int selectionEnd = this.getSelectionEnd();
        // Taken before any change, so a cut still copies the removed text.
        final CharSequence subSequence = this.getText().subSequence(selectionStart, selectionEnd);
        if (n == android.R.id.cut) {
            this.getText().replace(selectionStart, selectionEnd, "");
        } else if (n == android.R.id.copy) {
            // Copy collapses the selection to its end so the highlight goes away.
            this.setSelection(selectionEnd);
        }
        // getBytes and the String built on paste both use the platform default charset, so the two
        // directions match.
        if (AppConfig.clipboardKey != null) {
            final char[] encoded = Utility.toHexChars(CryptoBuilder.encrypt(subSequence.toString().getBytes(), AppConfig.clipboardKey));
            this.copyToClipboard(new String(encoded));
            return;
        }
        // Without a key the plain selected text goes to the clipboard.
        this.copyToClipboard(subSequence);
    }

    /**
     * Sets the primary clip as plain text with an empty label; nothing happens when the
     * ClipboardManager cannot be obtained.
     */
    private void copyToClipboard(final CharSequence text) {
        decodeString(552, stringTable[1295], stringTable[304]);
        text.toString();
        final ClipboardManager clipboardManager = (ClipboardManager) this.getContext().getSystemService(decodeString(109, stringTable[1295], stringTable[92]));
        if (clipboardManager != null) {
            clipboardManager.setPrimaryClip(ClipData.newPlainText("", text));
        }
    }

    /**
     * Looks up a dimension resource by name, type and package; getIdentifier returns 0 when none
     * is found, which gives a height of 0.
     */
    private int getStatusBarHeight() {
        int dimensionPixelSize;
        final int identifier = this.getResources().getIdentifier(decodeString(2539, stringTable[150], stringTable[18]), decodeString(1711, stringTable[75], stringTable[9]), decodeString(2297, stringTable[824], stringTable[150]));
        if (identifier > 0) {
            dimensionPixelSize = this.getResources().getDimensionPixelSize(identifier);
        } else {
            dimensionPixelSize = 0;
        }
        decodeString(552, stringTable[1295], stringTable[304]);
        new StringBuilder().append(decodeString(stringSeed | 0xa00, stringTable[1], stringTable[819])).append(dimensionPixelSize);
        return dimensionPixelSize;
    }

    /**
     * Same kind of resource lookup as getStatusBarHeight, returning pixels; the value is used
     * throughout as the thickness of the navigation bar.
     */
    private int getNavBarHeight() {
        final Resources resources = this.getContext().getResources();
        return resources.getDimensionPixelSize(resources.getIdentifier(decodeString(2053, stringTable[82], stringTable[43]), decodeString(1711, stringTable[75], stringTable[9]), decodeString(2297, stringTable[824], stringTable[150])));
    }

    /**
     * Returns the window's visible frame, unless any edge lies at or beyond ±9000, in which case
     * the frame is rebuilt from the status bar height, navigation bar height and real screen size.
     */
    private Rect getVisibleFrame(final View view) {
        final Rect rect = new Rect();
        view.getWindowVisibleDisplayFrame(rect);
        decodeString(552, stringTable[1295], stringTable[304]);
        new StringBuilder().append(decodeString(413, stringTable[1], stringTable[1058])).append(rect.top);
        decodeString(552, stringTable[1295], stringTable[304]);
        new StringBuilder().append(decodeString(386, stringTable[1], stringTable[48])).append(rect.left);
        decodeString(552, stringTable[1295], stringTable[304]);
        new StringBuilder().append(decodeString(2379, stringTable[1], stringTable[13])).append(rect.right);
        decodeString(552, stringTable[1295], stringTable[304]);
        new StringBuilder().append(decodeString(891, stringTable[1], stringTable[2039])).append(rect.bottom);
        // Example: a frame reported as (−10000, 0, 1080, 2340) trips the lower bound on left and
        // is rebuilt.
        if (rect.top <= this.lowerBound || rect.left <= this.lowerBound || rect.right >= this.upperBound || rect.bottom >= this.upperBound) {
            final int statusBarHeight = this.getStatusBarHeight();
            int navBarHeight = this.getNavBarHeight();
            final Point realScreenSize = this.getRealScreenSize();
            rect.top = statusBarHeight;
            final int rotation = this.getDisplayRotation();
            decodeString(552, stringTable[1295], stringTable[304]);
            new StringBuilder().append(decodeString(351, stringTable[1], stringTable[365])).append(rotation);
            // Only rotation 3 leaves room for the bar on the left edge; other rotations start at x
            // = 0.
            if (rotation == 3) {
                rect.left = navBarHeight;
            } else {
                rect.left = 0;
            }
            rect.right = realScreenSize.x;
            // In rotation 0 only the bar is taken off the bottom; the status bar already moved the
            // top. Example: real height 2340 with a stable bottom inset of 126 gives bottom 2214.
            if (rotation == 0) {
                // From API 23 the stable bottom inset of the root window replaces the resource
                // value.
                if (Build.VERSION.SDK_INT >= 23) {
                    final WindowInsets rootWindowInsets = this.getRootView().getRootWindowInsets();
                    decodeString(552, stringTable[1295], stringTable[304]);
                    new StringBuilder().append(decodeString(2425, stringTable[18], stringTable[250])).append(rootWindowInsets.getStableInsetBottom());
                    navBarHeight = rootWindowInsets.getStableInsetBottom();
                }
                rect.bottom = realScreenSize.y - navBarHeight;
            } else {
                // Other rotations subtract both bars. Example: real height 1080, status 63 and bar
                // 126 give bottom 891.
                rect.bottom = realScreenSize.y - statusBarHeight - navBarHeight;
            }
        }
        return rect;
    }

    /**
     * Height of the real display including system decorations.
     */
    private int getRealScreenHeight() {
        final int y = this.getRealScreenSize().y;
        decodeString(552, stringTable[1295], stringTable[304]);
        new StringBuilder().append(decodeString(1114, stringTable[150], stringTable[220])).append(y);
        return y;
    }

    /**
     * Returns the Surface rotation 0–3 of the default display, or 0 without a WindowManager, so a
     * missing service counts as the natural orientation.
     */
    private int getDisplayRotation() {
        final WindowManager windowManager = (WindowManager) this.getContext().getSystemService(decodeString(3096, stringTable[146], stringTable[11]));
        if (windowManager != null) {
            final int rotation = windowManager.getDefaultDisplay().getRotation();
            decodeString(552, stringTable[1295], stringTable[304]);
            new StringBuilder().append(decodeString(1006, stringTable[1], stringTable[52])).append(rotation);
            return rotation;
        }
        return 0;
    }

    /**
     * Width of the visible frame, possibly rebuilt by getVisibleFrame; used as the popup width.
     */
    private int getVisibleWidth(final View view) {
        final Rect visibleFrame = this.getVisibleFrame(view);
        final int n = visibleFrame.right - visibleFrame.left;
        decodeString(552, stringTable[1295], stringTable[304]);
        new StringBuilder().append(decodeString(2112, stringTable[1], stringTable[75])).append(n);
        return n;
    }

    /**
     * Works out how much the navigation bar displaces the popup, starting from the visible frame's
     * left edge. In rotation 1 and rotation 3 it measures the space right of the frame (less any
     * top inset above the left inset) and returns the bar size or 0. In rotations 0 and 2 it
     * returns the bar size when the frame stops short of the real bottom.
     */
    private int getYOffset(final View view) {
        final Rect visibleFrame = this.getVisibleFrame(view);
        final int realScreenWidth = this.getRealScreenWidth();
        final int realScreenHeight = this.getRealScreenHeight();
        final int rotation = this.getDisplayRotation();
        int navBarHeight = this.getNavBarHeight();
        int offset = visibleFrame.left;
        decodeString(552, stringTable[1295], stringTable[304]);
        new StringBuilder().append(decodeString(3063, stringTable[152], stringTable[889])).append(navBarHeight);
        // Example for rotation 0: frame bottom 2214 against real height 2340 gives the bar height,
        // say 126; a frame reaching 2340 gives 0.
        if (rotation != 1) {
            if (rotation == 3) {
                decodeString(552, stringTable[1295], stringTable[304]);
                decodeString(1530, stringTable[1179], stringTable[2083]);
                // Example: real width 2340, frame right 2340, top 0, left 126 gives 0 − max(0,
                // −126) = 0.
                final int currentDisplacement = realScreenWidth - visibleFrame.right - Math.max(0, visibleFrame.top - offset);
                decodeString(552, stringTable[1295], stringTable[304]);
                new StringBuilder().append(decodeString(157, stringTable[1179], stringTable[697])).append(currentDisplacement);
                // A frame starting at x = 0 with nothing to its right means no bar, so the offset
                // is 0.
                if (visibleFrame.left != 0 || currentDisplacement != 0) {
                    final int max = Math.max(0, currentDisplacement);
                    decodeString(552, stringTable[1295], stringTable[304]);
                    final StringBuilder builder = new StringBuilder();
                    final byte key = stringTable[1179];
                    builder.append(decodeString(513, key, key)).append(max);
                    // Keeps the left edge only when it equals the bar size and nothing lies to the
                    // right; otherwise a right-hand gap gives the bar size and none gives 0.
                    if (offset != navBarHeight || max != 0) {
                        if (max != 0) {
                            offset = navBarHeight;
                        } else {
                            offset = 0;
                        }
                    }
                } else {
                    offset = 0;
                }
            } else if (visibleFrame.bottom != realScreenHeight) {
                offset = navBarHeight;
            } else {
                offset = 0;
            }
        } else {
            decodeString(552, stringTable[1295], stringTable[304]);
            decodeString(3015, stringTable[1179], stringTable[304]);
            // Example: real width 2340, frame right 2214, top 0, left 0 gives 126 pixels to the
            // right of the frame.
            final int max = Math.max(0, realScreenWidth - visibleFrame.right - Math.max(0, visibleFrame.top - offset));
            decodeString(552, stringTable[1295], stringTable[304]);
            new StringBuilder().append(decodeString(stringTable[21], stringTable[1179], stringTable[7])).append(max);
            // A gap of 0 or one larger than the bar is not taken as the bar, so the result is 0; a
            // gap up to the bar size returns the bar size.
            if (max == 0 || max > navBarHeight) {
                navBarHeight = 0;
            }
            offset = navBarHeight;
        }
        decodeString(552, stringTable[1295], stringTable[304]);
        new StringBuilder().append(decodeString(2887, stringTable[1], stringTable[13])).append(offset);
        return offset;
    }

    /**
     * Hides the system IME in two ways: a reflective call with false on a public EditText method
     * taking a boolean, whose failures are ignored, then
     * InputMethodManager.hideSoftInputFromWindow for this view's window.
     */
    private void hideSystemKeyboard() {
        try {
            final Method method = EditText.class.getMethod(decodeString(1159, stringTable[150], stringTable[1295]), boolean.class);
            method.setAccessible(true);
            method.invoke(this, false);
        } catch (Exception ex) {
        }
        // Keeps the field focusable after the reflective call so it can still take focus and
        // receive the keypad.
        this.setFocusable(true);
        decodeString(552, stringTable[1295], stringTable[304]);
        decodeString(1230, stringTable[1520], stringTable[889]);
        final InputMethodManager inputMethodManager = (InputMethodManager) this.getContext().getSystemService(decodeString(stringSeed << 1, stringTable[18], stringTable[82]));
        if (inputMethodManager != null) {
            // Flags 0 hide the IME regardless of how it was shown; without a window token nothing
            // is hidden.
            inputMethodManager.hideSoftInputFromWindow(this.getWindowToken(), 0);
            decodeString(552, stringTable[1295], stringTable[304]);
            decodeString(1874, stringTable[1520], stringTable[65]);
            return;
        }
        decodeString(552, stringTable[1295], stringTable[304]);
        decodeString(2133, stringTable[1520], stringTable[81]);
    }

    /**
     * Reads the XML flags and, with the keypad enabled, prepares the scratch Editables, suppresses
     * the system IME and builds the first keyboard controller. The two steps are guarded
     * separately, so a bad attribute set does not stop the keypad setup.
     */
    private void initFromAttributes(final AttributeSet set) {
        try {
            // Created first because both catch blocks below use it.
            reportedErrors = new HashSet<>();
            // Missing attributes or a null set leave all three flags false.
            if (set != null) {
                final TypedArray obtainStyledAttributes = this.getContext().obtainStyledAttributes(set, VKeySecureKeypad.VKSecureEditTextAttrs);
                inDialog = obtainStyledAttributes.getBoolean(VKeySecureKeypad.VKSecureEditTextInDialogIdx, false);
                adjustMode = obtainStyledAttributes.getBoolean(VKeySecureKeypad.VKSecureEditTextAdjustModeIdx, false);
                randomized = obtainStyledAttributes.getBoolean(VKeySecureKeypad.VKSecureEditTextRandomizedIdx, false);
                obtainStyledAttributes.recycle();
            }
        } catch (Exception ex) {
            final String error = decodeString(1858, stringTable[41], stringTable[9]);
            if (reportedErrors.add(error) && keyboardListener != null) {
                keyboardListener.onKeyboardDisplayError(error);
            }
        }
        try {
            // The Editables exist only when the keypad is enabled at construction; addText relies
            // on them.
            if (AppConfig.keypadEnabled) {
                final Editable.Factory instance = Editable.Factory.getInstance();
                mirrorEditable = instance.newEditable("");
                inputEditable = instance.newEditable("");
                hideSystemKeyboard();
                this.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
                // Keeps the system soft input always hidden for this Activity. This throws
                // when no Activity is found, and the error is reported below.
                this.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                // Starts in lower case; showKeyboard later replaces this controller when it
                // creates the popup.
                this.keyboardLayoutHolder = new SecureKeypadController(this, this.randomized, this, CapsLockState.CAPS_LOCK_STATE_LOWER);
                keyboardView = this.keyboardLayoutHolder.createKeyboardView();
            }
        } catch (Exception ex) {
            final String error = decodeString(1854, stringTable[41], stringTable[9]);
            if (reportedErrors.add(error) && keyboardListener != null) {
                keyboardListener.onKeyboardDisplayError(error);
            }
        }
    }

    /**
     * Horizontal shift of the popup, nonzero only outside dialogs, when a navigation bar is
     * detected, and in landscape. It is half of getYOffset, rounded up in magnitude when negative.
     * Example: 125 in rotation 1 gives −(62 + 1) = −63.
     */
    private int calcXOffset(final View view) {
        decodeString(552, stringTable[1295], stringTable[304]);
        new StringBuilder().append(decodeString(stringTable[71], stringTable[1], stringTable[28])).append(this.inDialog);
        final int statusBarHeight = this.getStatusBarHeight();
        final int rotation = this.getDisplayRotation();
        decodeString(552, stringTable[1295], stringTable[304]);
        new StringBuilder().append(decodeString(976, stringTable[1], stringTable[52])).append(statusBarHeight);
        // In rotations 0 and 2, inside dialogs or without a bar the popup is not shifted.
        if (!this.inDialog && this.isHaveHardNavigationBar()) {
            if (rotation == 1) {
                final int yOffset = this.getYOffset(view);
                return -(yOffset / 2 + yOffset % 2);
            }
            if (rotation == 3) {
                // When the frame starts exactly at the bar's edge, the shift is positive and
                // rounded down. Example: left 126 with getYOffset 126 gives +63.
                if (this.getVisibleFrame(view).left == this.getYOffset(view)) {
                    return this.getYOffset(view) / 2;
                }
                final int yOffset2 = this.getYOffset(view);
                return -(yOffset2 / 2 + yOffset2 % 2);
            }
        }
        // Default for every case not handled above.
        return 0;
    }

    /**
     * Width of the real display including system decorations.
     */
    private int getRealScreenWidth() {
        final int x = this.getRealScreenSize().x;
        decodeString(552, stringTable[1295], stringTable[304]);
        new StringBuilder().append(decodeString(1918, stringTable[150], stringTable[372])).append(x);
        return x;
    }

    /**
     * Closes the keypad and undoes its side effects. The translation is reset even without a
     * popup, and the listeners hear about it only when a showing popup was actually dismissed.
     */
    private void dismissPopup() {
        this.translateRootView(0);
        // A popup that exists but is not showing is kept, so the next showKeyboard can reuse it.
        if (this.popupWindow != null && this.popupWindow.isShowing()) {
            decodeString(552, stringTable[1295], stringTable[304]);
            decodeString(600, stringTable[150], stringTable[1179]);
            this.popupWindow.dismiss();
            this.popupWindow = null;
            this.notifyKeyboardChanged(false);
            this.notifyDialogKeyboardChanged(false);
        }
        // After a dismissal popupWindow is null, so the layout listener is removed; a kept, hidden
        // popup leaves it registered.
        this.registerLayoutListener(this.popupWindow != null);
        // Clearing lets every error message be reported again after the next display attempt.
        this.reportedErrors.clear();
    }

    /**
     * Tells the dialog listener the keypad height, or 0 when hidden, only for fields inside
     * dialogs whose keyboard view has a Keyboard.
     */
    private void notifyDialogKeyboardChanged(final Boolean b) {
        if (!AppConfig.keypadEnabled) {
            return;
        }
        // Without a dialog listener, keyboard view or Keyboard, or outside a dialog, nothing is
        // sent.
        if (this.keyBoardDialogListener != null && this.keyboardView != null && this.inDialog && this.keyboardView.getKeyboard() != null) {
            if (b) {
                this.keyBoardDialogListener.onVKKeyBoardDialogChanged(true, this.keyboardView.getKeyboard().getHeight());
                return;
            }
            this.keyBoardDialogListener.onVKKeyBoardDialogChanged(false, 0);
        }
    }

    /**
     * Finds the decor root view of the Activity in the context chain and removes layoutListener
     * from it, then adds it back when the argument is true. Removing first keeps at most one
     * registration.
     */
    private void registerLayoutListener(final boolean b) {
        View rootView = null;
        Context appContext = this.getContext();
        try {
            // Unlike getActivity this loop does not stop at the first Activity, so the last
            // Activity met while unwrapping wins.
            while (appContext instanceof ContextThemeWrapper || appContext instanceof android.view.ContextThemeWrapper || appContext instanceof ContextWrapper) {
                if (appContext instanceof Activity) {
                    rootView = ((Activity) appContext).getWindow().getDecorView().getRootView();
                }
                if (appContext instanceof ContextThemeWrapper) {
                    appContext = ((ContextThemeWrapper) appContext).getBaseContext();
                } else {
                    appContext = ((ContextWrapper) appContext).getBaseContext();
                }
            }
        } catch (Exception ex) {
            // Errors here go to the static listener directly and bypass reportedErrors, so repeats
            // are not filtered.
            if (VKeySecureKeypad.onVKSecureKeyboardListener != null) {
                VKeySecureKeypad.onVKSecureKeyboardListener.onKeyboardDisplayError(decodeString(1870, stringTable[41], stringTable[9]));
            }
        }
        // Without an Activity in the chain nothing is registered or removed.
        if (rootView != null) {
            decodeString(552, stringTable[1295], stringTable[304]);
            new StringBuilder().append(decodeString(117, stringTable[23], stringTable[81])).append(rootView);
            rootView.removeOnLayoutChangeListener(this.layoutListener);
            if (b) {
                rootView.addOnLayoutChangeListener(this.layoutListener);
                decodeString(552, stringTable[1295], stringTable[304]);
                decodeString(1377, stringTable[23], stringTable[75]);
            }
        }
    }

    /**
     * Posts EditTextOffsetRunnable to run 250 ms later on this view's message queue; each call
     * posts another runnable.
     */
    private void scheduleShowKeyboard() {
        decodeString(552, stringTable[1295], stringTable[304]);
        decodeString(stringSeed | 0x804, stringTable[150], stringTable[97]);
        this.postDelayed(new EditTextOffsetRunnable(this), 250L);
    }

    /**
     * Shows the keypad popup at the bottom of the root view. It returns early if the root view is
     * not shown or the popup is already showing, hides the system IME, builds the popup when none
     * exists and a connection is held, places it, then notifies listeners and schedules follow-up
     * positioning. Failures are reported once.
     */
    private void showKeyboard(final CapsLockState capsLockState) {
        try {
            final View rootView = this.getRootView();
            // A hidden root view, for example while the window is not yet visible, leaves
            // everything unchanged.
            final boolean shown = rootView.isShown();
            decodeString(552, stringTable[1295], stringTable[304]);
            new StringBuilder().append(decodeString(stringSeed & 0x3dc, stringTable[150], stringTable[1179])).append(shown);
            if (!shown) {
                return;
            }
            if (this.popupWindow != null && this.popupWindow.isShowing()) {
                decodeString(552, stringTable[1295], stringTable[304]);
                decodeString(2173, stringTable[150], stringTable[2648]);
                return;
            }
            // Hidden again on every attempt so the system IME and the popup do not appear
            // together.
            this.hideSystemKeyboard();
            // Without an InputConnection no popup is built; the steps below still run but find a
            // null popup.
            if (this.popupWindow == null && this.inputConnection != null) {
                // A fresh controller applies the requested caps state and the current randomized
                // flag.
                this.keyboardLayoutHolder = new SecureKeypadController(this, this.randomized, this, capsLockState);
                this.keyboardView = this.keyboardLayoutHolder.createKeyboardView();
                // The width matches the visible frame.
                this.popupWindow = new PopupWindow(this.keyboardView, this.getVisibleWidth(rootView), ViewGroup.LayoutParams.WRAP_CONTENT);
                // Turning clipping off lets the popup extend past the screen edges when offsets
                // push it there.
                this.popupWindow.setClippingEnabled(false);
                // Uses the platform's input method animation for showing and hiding.
                this.popupWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
            }
            // Registers the layout listener only while a popup exists.
            this.registerLayoutListener(this.popupWindow != null);
            // Offsets are worked out for the current rotation before showing; a popup already
            // showing was handled by the early return above.
            final int xOffset = this.calcXOffset(rootView);
            final int bottomOffset = this.getBottomOffset(rootView);
            decodeString(552, stringTable[1295], stringTable[304]);
            new StringBuilder().append(decodeString(2088, stringTable[150], stringTable[824])).append(xOffset);
            decodeString(552, stringTable[1295], stringTable[304]);
            new StringBuilder().append(decodeString(952, stringTable[150], stringTable[824])).append(bottomOffset);
            // A popup that exists but is hidden is shown again at the new offsets.
            if (this.popupWindow != null && !this.popupWindow.isShowing()) {
                decodeString(552, stringTable[1295], stringTable[304]);
                new StringBuilder().append(decodeString(1263, stringTable[150], stringTable[71])).append(this.popupWindow.getHeight());
                decodeString(552, stringTable[1295], stringTable[304]);
                new StringBuilder().append(decodeString(2251, stringTable[150], stringTable[97])).append(this.popupWindow.getWidth());
                if (Build.VERSION.SDK_INT < 21) {
                    // Before API 21 the popup is shown without offsets.
                    this.popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
                } else {
                    decodeString(552, stringTable[1295], stringTable[304]);
                    decodeString(2614, stringTable[150], stringTable[579]);
                    // Gravity.BOTTOM anchors the popup to the bottom of the window; the y offset
                    // lifts it by the bar thickness in portrait.
                    this.popupWindow.showAtLocation(rootView, Gravity.BOTTOM, xOffset, bottomOffset);
                }
            }
            // Listeners are notified and positioning is scheduled after the show call, once the
            // keyboard view exists.
            this.notifyKeyboardChanged(true);
            this.scheduleShowKeyboard();
            this.updatePopupPosition();
            // The success callback follows even when no popup could be built for lack of a
            // connection.
            if (this.keyboardListener != null) {
                this.keyboardListener.onKeyboardDisplaySuccess();
            }
        } catch (Exception ex) {
            final String error = decodeString(1862, stringTable[41], stringTable[9]);
            if (this.reportedErrors.add(error) && this.keyboardListener != null) {
                this.keyboardListener.onKeyboardDisplayError(error);
            }
        }
    }

    /**
     * Sends the current Keyboard's minimum width and height when shown, or zeros when hidden, if a
     * listener and keyboard are present.
     */
    private void notifyKeyboardChanged(final Boolean b) {
        if (!AppConfig.keypadEnabled) {
            return;
        }
        if (this.keyboardListener != null && this.keyboardView != null && this.keyboardView.getKeyboard() != null) {
            if (b) {
                this.keyboardListener.onVKSecureKeyboardChanged(true, this.keyboardView.getKeyboard().getMinWidth(), this.keyboardView.getKeyboard().getHeight());
                return;
            }
            // Hiding always reports zero width and height.
            this.keyboardListener.onVKSecureKeyboardChanged(false, 0, 0);
        }
    }

    /**
     * Moves the screen content by offset pixels, negative upward, so the keypad does not cover the
     * field; 0 restores the layout. In adjust mode the parent gets a bottom margin of |offset|
     * when its LayoutParams are one of four supported kinds; otherwise, or outside adjust mode, a
     * view is translated.
     */
    private void translateRootView(final int offset) {
        if (!AppConfig.keypadEnabled) {
            return;
        }
        if (this.adjustMode) {
            final View parent = (View) this.getParent();
            decodeString(552, stringTable[1295], stringTable[304]);
            new StringBuilder().append(decodeString(1661, stringTable[150], stringTable[337])).append(offset);
            final ViewGroup.LayoutParams layoutParams = parent.getLayoutParams();
            // The margin ignores the sign. Example: −500 gives a bottom margin of 500.
            final int margin = Math.abs(offset);
            // Each supported kind is set back with setLayoutParams so the parent lays out again;
            // ConstraintLayout params do not match the earlier checks, so the order does not
            // matter.
            if (layoutParams instanceof LinearLayout.LayoutParams) {
                final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layoutParams;
                params.bottomMargin = margin;
                parent.setLayoutParams(params);
            } else if (layoutParams instanceof RelativeLayout.LayoutParams) {
                final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutParams;
                params.bottomMargin = margin;
                parent.setLayoutParams(params);
            } else if (layoutParams instanceof FrameLayout.LayoutParams) {
                final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layoutParams;
                params.bottomMargin = margin;
                parent.setLayoutParams(params);
            } else if (layoutParams instanceof ConstraintLayout.LayoutParams) {
                final ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) layoutParams;
                params.bottomMargin = margin;
                parent.setLayoutParams(params);
            } else {
                // Other parent layouts fall back to translation, like the non-adjust branch.
                final View rootView = this.getRootView();
                decodeString(552, stringTable[1295], stringTable[304]);
                new StringBuilder().append(decodeString(1579, stringTable[150], stringTable[45])).append(rootView);
                // Outside a dialog only the root's first child moves, leaving the root itself in
                // place.
                if (!this.inDialog) {
                    final ViewGroup group = (ViewGroup) rootView;
                    group.getChildAt(0).setTranslationY(offset);
                    group.getChildAt(0).invalidate();
                    return;
                }
                // Inside a dialog the whole root view is translated.
                rootView.setTranslationY(offset);
                rootView.invalidate();
            }
        } else {
            // Same translation rules as the fallback above.
            final View rootView = this.getRootView();
            decodeString(552, stringTable[1295], stringTable[304]);
            new StringBuilder().append(decodeString(1579, stringTable[150], stringTable[45])).append(rootView);
            if (this.inDialog) {
                rootView.setTranslationY(offset);
                rootView.invalidate();
                return;
            }
            // The root view is cast to ViewGroup, so it must have a first child.
            final ViewGroup group = (ViewGroup) rootView;
            group.getChildAt(0).setTranslationY(offset);
            group.getChildAt(0).invalidate();
        }
    }

    /**
     * Positions the popup for a field inside a dialog and tells the dialog listener about the
     * keypad. The y offset is the bottom gap minus the space below the dialog's root, replaced on
     * API 24 by a density-based value and set to 0 when the root starts at the top of the visible
     * frame.
     */
    private void updatePopupPosition() {
        // Fields outside dialogs keep the position set by showKeyboard or onLayout.
        if (!this.inDialog || this.popupWindow == null) {
            return;
        }
        decodeString(552, stringTable[1295], stringTable[304]);
        decodeString(1447, stringTable[150], stringTable[1520]);
        final View rootView = this.getRootView();
        decodeString(552, stringTable[1295], stringTable[304]);
        new StringBuilder().append(decodeString(2830, stringTable[150], stringTable[13])).append(rootView);
        final int[] array = new int[2];
        // array[1] is the root's top on screen; it is compared with the visible frame top below.
        rootView.getLocationOnScreen(array);
        final Rect rect = new Rect();
        rootView.getWindowVisibleDisplayFrame(rect);
        final int realScreenHeight = this.getRealScreenHeight();
        final int bottomGap = this.getBottomGap(rootView);
        final int top = rect.top;
        final int height = rootView.getHeight();
        decodeString(552, stringTable[1295], stringTable[304]);
        new StringBuilder().append(decodeString(2485, stringTable[150], stringTable[1487])).append(array[1]);
        decodeString(552, stringTable[1295], stringTable[304]);
        new StringBuilder().append(decodeString(1999, stringTable[150], stringTable[1487])).append(array[0]);
        // Example: real height 2340, bottom gap 126, root at y 1000 with height 800 gives 126 −
        // (2340 − 1800) = −414.
        int n = bottomGap - (realScreenHeight - (array[1] + height));
        final int visibleWidth = this.getVisibleWidth(rootView);
        // Used only when the dialog listener is told about the keypad below.
        final int height2 = this.keyboardView.getKeyboard().getHeight();
        decodeString(552, stringTable[1295], stringTable[304]);
        new StringBuilder().append(decodeString(2671, stringTable[150], stringTable[337])).append(n);
        decodeString(552, stringTable[1295], stringTable[304]);
        new StringBuilder().append(decodeString(2760, stringTable[150], stringTable[332])).append(visibleWidth);
        decodeString(552, stringTable[1295], stringTable[304]);
        new StringBuilder().append(decodeString(1181, stringTable[150], stringTable[2083])).append(height2);
        // On API 24 only, the offset is the usable height minus the root's top minus 220 dp.
        // Example: 2214 − 1000 − 578 = 636 at 420 dpi.
        if (Build.VERSION.SDK_INT == 24) {
            n = this.getAppUsableScreenSize().y - array[1] - convertDpToPixel(220.0f);
        }
        final int xOffset = this.calcXOffset(rootView);
        // A root whose top matches the visible frame top, as with a full-height dialog, gets no
        // vertical offset.
        if (top == array[1]) {
            n = 0;
        }
        decodeString(552, stringTable[1295], stringTable[304]);
        new StringBuilder().append(decodeString(2721, stringTable[150], stringTable[1179])).append(xOffset);
        decodeString(552, stringTable[1295], stringTable[304]);
        new StringBuilder().append(decodeString(1331, stringTable[150], stringTable[1179])).append(n);
        decodeString(552, stringTable[1295], stringTable[304]);
        new StringBuilder().append(decodeString(stringSeed + 4, stringTable[150], stringTable[97])).append(visibleWidth);
        decodeString(552, stringTable[1295], stringTable[304]);
        decodeString(1398, stringTable[150], stringTable[2083]);
        final int rotation = this.getDisplayRotation();
        decodeString(552, stringTable[1295], stringTable[304]);
        new StringBuilder().append(decodeString(920, stringTable[150], stringTable[243])).append(rotation);
        // Height -1 leaves the popup's height unchanged.
        this.popupWindow.update(xOffset, n, visibleWidth, -1);
        // Runs after the first update, so that position is applied even when the branch below
        // changes it.
        decodeString(552, stringTable[1295], stringTable[304]);
        new StringBuilder().append(decodeString(2959, stringTable[150], stringTable[135])).append(this.keyBoardDialogListener);
        // Only portrait rotations with a dialog listener get the second adjustment.
        if (this.keyBoardDialogListener != null && rotation != 1 && rotation != 3) {
            this.notifyDialogKeyboardChanged(true);
            if (Build.VERSION.SDK_INT == 24) {
                decodeString(552, stringTable[1295], stringTable[304]);
                decodeString(1959, stringTable[150], stringTable[81]);
                // On API 24 the final position is left to a PopupLayoutListener attached to the
                // root; each call attaches a new one.
                rootView.addOnLayoutChangeListener(new PopupLayoutListener(this, rootView));
                return;
            }
            decodeString(552, stringTable[1295], stringTable[304]);
            decodeString(1715, stringTable[150], stringTable[81]);
            // Elsewhere the popup moves to the negative keyboard height. Example: a Keyboard of
            // height 600 gives y = −600.
            final int offsetHeight = -height2;
            decodeString(552, stringTable[1295], stringTable[304]);
            new StringBuilder().append(decodeString(stringTable[104], stringTable[150], stringTable[97])).append(offsetHeight);
            // The height stays unchanged, as in the first update.
            this.popupWindow.update(xOffset, offsetHeight, visibleWidth, -1);
        }
    }

    // Decodes an obfuscated string from stringTable
    public static String decodeString(final int offset, final int firstKey, final int lengthKey) {
        // Builds a string of lengthKey + 3 bytes. The first byte is 119 − firstKey, and each later
        // byte is the previous one minus the next stringTable entry, starting at offset + 5.
        // Example: firstKey 19 and lengthKey 0 give three bytes, the first 100, the next two
        // reading entries offset + 5 and offset + 6.
        int position = offset + 4;
        // Keys arrive as ints but usually come from signed table bytes, so they can be negative
        // and give starting values above 119.
        int value = 119 - firstKey;
        final byte[] table = VKSecureEditText.stringTable;
        // A lengthKey below −3 makes the array size negative and throws; exactly −3 gives an empty
        // array and the first write throws.
        final int length = lengthKey + 3;
        final byte[] out = new byte[length];
        final int last = length - 1;
        int index = 0;
        while (true) {
            // The cast keeps only the low 8 bits, so values outside the byte range wrap.
            out[index] = (byte) value;
            position++;
            if (index == last) {
                // String(byte[], int) with a high byte of 0 maps each byte b to the char b & 0xFF,
                // with no charset. intern returns one shared instance for equal results.
                return new String(out, 0).intern();
            }
            index++;
            // Only runs when another byte is still to be written, so the table is read up to
            // offset + lengthKey + 6.
            value -= table[position];
        }
    }
}
