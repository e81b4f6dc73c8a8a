package com.caldefen.android;

/**
 * Delivers a single shift press once the double-tap window has passed without a second press.
 */
public final class DelayedKeyRunnable implements Runnable {
    public DebouncedKeyListener listener;

    public DelayedKeyRunnable(DebouncedKeyListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        // A press no longer marked active sends nothing, so a double tap never also produces a
        // single press.
        if (DebouncedKeyListener.isPressActive(listener)) {
            listener.onKeyInput(DebouncedKeyListener.getLastKeyCode(listener));
        }
    }
}
