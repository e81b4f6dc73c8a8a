package com.ixrerex.nv.models;

import com.ixrerex.commons.PersistWith;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * The settings that the backend gives a scan: which face liveness provider runs the face step, and
 * that provider's licence key, token, public key and attempts.
 */
@PersistWith("ServerSettingsModel")
public class ServerSettingsModel implements Serializable {

    public static final String PROVIDER_ZOOM = "ZOOM";
    public static final String PROVIDER_JALLELOR = "JALLELOR";

    private String faceProvider;
    private String zoomKey;
    private String zoomToken;
    private String zoomPublicKey;
    private int maxAttempts;

    public void parseResponse(JSONObject settings) {
        faceProvider = settings.optString("faceProvider", "");
        zoomKey = settings.optString("zoomKey", "");
        zoomToken = settings.optString("zoomToken", "");
        zoomPublicKey = settings.optString("zoomPublicKey", "");
        maxAttempts = settings.optInt("maxAttempts", 3);
    }

    public String getFaceProvider() {
        return faceProvider;
    }

    public boolean hasFaceStep() {
        return PROVIDER_ZOOM.equals(faceProvider) || PROVIDER_JALLELOR.equals(faceProvider);
    }
}
