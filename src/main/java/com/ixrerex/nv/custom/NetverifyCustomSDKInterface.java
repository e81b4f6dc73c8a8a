package com.ixrerex.nv.custom;

import android.content.Intent;

/**
 * What the integrator hears about a custom-UI scan as a whole.
 */
public interface NetverifyCustomSDKInterface {
    /**
     * scanReference can be null when no scan was initiated.
     */
    void onNetverifyError(String errorCode, String errorMessage, boolean retryPossible, String scanReference);

    void onNetverifyFinished(Intent result);
}
