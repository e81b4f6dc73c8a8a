package com.caldefen.android.secure.keyboard;

/**
 * The keypad resources and styleable indices of the host, set by the host before a
 * VKSecureEditText is created, and the listener that new fields take.
 */
public final class VKeySecureKeypad {
    /**
     * Set these before any VKSecureEditText is created. Unset ints read as 0 and the unset array
     * as null.
     */
    public static int VKSecureKeyboardLayout;
    public static int[] VKSecureEditTextAttrs;
    /**
     * These are indices into VKSecureEditTextAttrs.
     */
    public static int VKSecureEditTextInDialogIdx;
    public static int VKSecureEditTextRandomizedIdx;
    public static int VKSecureEditTextAdjustModeIdx;
    public static int qwertyLayout;
    public static int qwertyCapsLayout;
    public static int numbersSymbolsLayout;
    public static int numbersSymbolsLayout2;
    public static int numbersLayout;
    public static int numbersLayoutHorizontal;
    public static OnVKSecureKeyboardListener onVKSecureKeyboardListener;

    private VKeySecureKeypad() {
    }
}
