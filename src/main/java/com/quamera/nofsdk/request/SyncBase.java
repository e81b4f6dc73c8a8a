package com.quamera.nofsdk.request;

/**
 * Base of the requests that wait for the VGuard scan. STAT stays 0 until VGuardService reports
 * the end of a scan (1) or a failure to run one (-1).
 */
public abstract class SyncBase {
    /**
     * Volatile because the scan result and the waiting request may run on different threads.
     */
    public static volatile int STAT = 0;
    /**
     * True from onActivityResumed's scan request until onActivityPaused.
     */
    public static volatile boolean isVGuardScanRun = false;

    /**
     * True when the scan reported at least one threat class, since any reported threat stops the
     * request.
     */
    public boolean needToQuitSDKLoop(String[] threatClassNameInfo) {
        // Null or empty means no threat, and the request goes on.
        return threatClassNameInfo != null && threatClassNameInfo.length > 0;
    }

    /**
     * The error recorded by the last scan, e.g. "200051" for missing permissions.
     */
    public String getApplicationError() {
        return NofService.getErrorDetectedString();
    }

    /**
     * The threat reported by the last scan, as "class|name|info".
     */
    public String getThreatErrorString() {
        return NofService.getThreatClass() + "|" + NofService.getThreatName() + "|" + NofService.getThreatInfo();
    }
}
