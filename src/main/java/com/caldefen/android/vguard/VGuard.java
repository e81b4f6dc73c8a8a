package com.caldefen.android.vguard;

/**
 * The security engine as a host sees it: the secure OS state, scans on request, the app
 * signature check, and the lifecycle of the host screens.
 */
public interface VGuard {
    boolean getIsVosStarted();

    void requestScan();

    void getSignatureFromWebService();

    void onPause(VGuardLifecycleHook hook);

    void onResume(VGuardLifecycleHook hook);
}
