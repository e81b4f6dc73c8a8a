package com.caldefen.android.secure.keyboard;

/**
 * Callback for events of the secure keyboard.
 */
public interface OnVKSecureKeyboardListener {

    /**
     * Called when the secure keyboard has completed display.
     */
    default void onKeyboardDisplaySuccess() {
    }

    /**
     * Called when the secure keyboard cannot be displayed.
     */
    default void onKeyboardDisplayError(String msg) {
    }

    /**
     * Called when the secure keyboard has changed.
     */
    default void onVKSecureKeyboardChanged(boolean hasChange, int verStatus, int event) {
    }
}
