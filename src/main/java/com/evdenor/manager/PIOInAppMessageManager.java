package com.evdenor.manager;

import android.content.Context;

/**
 * Display settings of in-app messages; the interstitial asks it whether to hide the status bar.
 */
public final class PIOInAppMessageManager {
    private static PIOInAppMessageManager instance;
    private boolean statusBarHidden = false;

    private PIOInAppMessageManager() {
    }

    /**
     * One instance for the process, made on the first call.
     */
    public static synchronized PIOInAppMessageManager getInstance(Context context) {
        if (instance == null) {
            instance = new PIOInAppMessageManager();
        }
        return instance;
    }

    public boolean isStatusBarHidden() {
        return statusBarHidden;
    }
}
