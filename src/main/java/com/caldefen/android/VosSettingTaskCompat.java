package com.caldefen.android;

/**
 * Run inside the secure OS: sets whether certificate pinning is bypassed (before API 24).
 */
public final class VosSettingTaskCompat implements Runnable {
    public final boolean moduleSign;

    public VosSettingTaskCompat(boolean moduleSign) {
        this.moduleSign = moduleSign;
    }

    @Override
    public final void run() {
        // Called on the class, so no trust manager instance is needed to change the setting.
        PinningX509TrustManager.setBypassPinning(moduleSign);
    }
}
