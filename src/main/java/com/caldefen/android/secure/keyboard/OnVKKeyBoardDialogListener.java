package com.caldefen.android.secure.keyboard;

/**
 * Told when the keypad of a VKSecureEditText in a dialog is shown (with its height) or hidden.
 */
public interface OnVKKeyBoardDialogListener {
    /**
     * Called on both show and hide; shown tells which.
     */
    void onVKKeyBoardDialogChanged(boolean shown, int keyboardHeight);
}
