package com.caldefen.android;

import com.caldefen.android.secure.keyboard.VKSecureEditText;

/**
 * Shows the keypad of a field that has gained focus, in its current shift state.
 */
public final class FocusShowTask implements Runnable {
    public VKSecureEditText editText;

    public FocusShowTask(VKSecureEditText editText) {
        this.editText = editText;
    }

    @Override
    public final void run() {
        // Focus may have moved on during the delay.
        if (editText.hasFocus()) {
            // Applying the field's own shift state again redraws the keypad without changing the
            // state.
            VKSecureEditText.updateCapsLockState(editText, VKSecureEditText.getCapsLockState(editText));
        }
    }
}
