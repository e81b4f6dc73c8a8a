package com.caldefen.android.internal.vguard.webservice;

import com.caldefen.android.vguard.VGException;

/**
 * Told the answer of each VTrack web-service request.
 */
public interface VTrackResponseHandler {
    void onProfileResponse(String response);

    void onStacktraceResponse(String response);

    void onFirmwareResponse(String response);

    void onThreatReportResponse(String response);

    void onApplicationResponse(String response);

    /**
     * The only answer that may throw; its VGException goes back to the caller.
     */
    void onSignatureResponse(String response) throws VGException;
}
