package com.caldefen.android;

/**
 * Run inside the secure OS: sets whether certificate pinning is bypassed (API 24 and later).
 */
public final class VosSettingTask implements Runnable {
    public final boolean moduleSign;

    public VosSettingTask(boolean moduleSign) {
        this.moduleSign = moduleSign;
    }

    @Override
    public final void run() {
        // Called on the class, so no trust manager instance is needed to change the setting.
        PinningExtendedTrustManager.setBypassPinning(moduleSign);
    }
}
