package com.zalnovex.netspay.host.message;

import com.google.gson.annotations.SerializedName;

/**
 * Key exchange request: the device's EC public key (hex of its X.509 encoding) and who it is.
 */
public class DHRequest {

    /**
     * The JSON keys are fixed by SerializedName, so renaming a Java field does not change what the
     * host receives.
     */
    @SerializedName("pubKey")
    public String pubKey;

    @SerializedName("deviceId")
    public String deviceId;

    /**
     * deviceOs and applicationId are plain strings chosen by the caller.
     */
    @SerializedName("deviceOs")
    public String deviceOs;

    @SerializedName("applicationId")
    public String applicationId;

    /**
     * authData is sent as given; this class neither builds nor checks it.
     */
    @SerializedName("authData")
    public String authData;

    public String getPubKey() {
        return pubKey;
    }

    public void setPubKey(String pubKey) {
        this.pubKey = pubKey;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceOs() {
        return deviceOs;
    }

    public void setDeviceOs(String deviceOs) {
        this.deviceOs = deviceOs;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public String getAuthData() {
        return authData;
    }

    public void setAuthData(String authData) {
        this.authData = authData;
    }
}
