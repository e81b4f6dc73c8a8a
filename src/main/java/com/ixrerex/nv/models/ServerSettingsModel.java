package com.ixrerex.nv.models;

import com.ixrerex.commons.PersistWith;
import com.ixrerex.sdk.provider.JallelorProvider;
import com.ixrerex.sdk.provider.ZoomProvider;

import org.json.JSONObject;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;

/**
 * The settings that the backend gives a scan: which face liveness provider runs the face step, and
 * that provider's licence key, token, public key and attempts.
 */
@PersistWith("ServerSettingsModel")
public class ServerSettingsModel implements Serializable, ZoomProvider, JallelorProvider {

    /**
     * Compared with equals against the "faceProvider" value, so case and spelling must match
     * exactly.
     */
    public static final String PROVIDER_ZOOM = "ZOOM";
    public static final String PROVIDER_JALLELOR = "JALLELOR";

    private String faceProvider;
    private String zoomKey;
    private String zoomToken;
    private String zoomPublicKey;
    private int maxAttempts;
    private String[] consentStates;
    private String consentUrl;
    private String stateForIp;

    public void parseResponse(JSONObject settings) {
        faceProvider = settings.optString("faceProvider", "");
        zoomKey = settings.optString("zoomKey", "");
        zoomToken = settings.optString("zoomToken", "");
        zoomPublicKey = settings.optString("zoomPublicKey", "");
        // Three attempts when the backend sends none; both face providers read this one value.
        maxAttempts = settings.optInt("maxAttempts", 3);
        String states = settings.optString("consentRequired", "");
        // A missing or empty "consentRequired" gives an empty array, so isConsentRequired is
        // false. Entries keep any spaces around the commas.
        consentStates = states.isEmpty() ? new String[0] : states.split(",");
        // Unlike the other strings this stays null when absent, and UserConsent treats null as no
        // consent.
        consentUrl = settings.optString("consentURL", null);
        stateForIp = settings.optString("stateForIp", "");
    }

    public String getFaceProvider() {
        return faceProvider;
    }

    public boolean hasFaceStep() {
        return PROVIDER_ZOOM.equals(faceProvider) || PROVIDER_JALLELOR.equals(faceProvider);
    }

    @Override
    public boolean hasZoomConfig() {
        // Both key and token must be non-empty; the public key is not part of the check. Expects
        // parseResponse to have run, since the fields are null until then.
        return PROVIDER_ZOOM.equals(faceProvider) && !zoomKey.isEmpty() && !zoomToken.isEmpty();
    }

    @Override
    public String getZoomKey() {
        return zoomKey;
    }

    @Override
    public String getZoomToken() {
        return zoomToken;
    }

    @Override
    public byte[] getZoomPublicKey() {
        // The key text is handed on as its UTF-8 bytes, not decoded.
        return zoomPublicKey.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public int getZoomMaxAttempts() {
        return maxAttempts;
    }

    @Override
    public String[] getConsentStates() {
        return consentStates;
    }

    @Override
    public boolean isConsentRequired() {
        return consentStates.length != 0;
    }

    @Override
    public String getConsentUrl() {
        return consentUrl;
    }

    @Override
    public String getStateForIp() {
        return stateForIp;
    }

    @Override
    public int getJallelorMaxAttempts() {
        return maxAttempts;
    }
}
