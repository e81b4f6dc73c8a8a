package com.caldefen.android;

import com.caldefen.android.secure.keyboard.VKSecureEditText;

/**
 * Shows the keypad after a touch on the field, once the system IME has been hidden.
 */
public final class ShowAfterTouchTask implements Runnable {
    public VKSecureEditText editText;

    public ShowAfterTouchTask(VKSecureEditText editText) {
        this.editText = editText;
    }

    @Override
    public final void run() {
        // Reads the field's current caps-lock state and feeds it back, so the keypad opens
        // matching it.
        VKSecureEditText.updateCapsLockState(editText, VKSecureEditText.getCapsLockState(editText));
    }
}
