package com.ixrerex.auth.custom;

/**
 * The callback class providing methods related to the scan parts.
 */
public interface AuthenticationCustomScanInterface {

    /**
     * Invoked when the landscape mode isn't allowed.
     */
    void onAuthenticationFaceInLandscape();

    /**
     * Invoked when the scan is canceled.
     *
     * @param reason The reason why the scan was canceled.
     */
    void onAuthenticationScanCanceled(AuthenticationCancelReason reason);

    /**
     * Invoked when the user successfully captured the scan part.
     */
    void onAuthenticationScanForPartFinished();

    /**
     * Invoked when the processing of the scan part has started.
     */
    void onAuthenticationScanProcessing();
}
