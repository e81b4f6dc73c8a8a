package com.ixrerex.sdk.models;

import android.util.Base64;

import com.ixrerex.core.enums.IxrerexDataCenter;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

/**
 * The credentials and data center that the SDK's backend calls are made with.
 */
public class CredentialsModel implements Serializable {

    private String apiToken;
    private String apiSecret;
    private IxrerexDataCenter dataCenter;
    private byte[] sessionKey;

    public void setApiTokenSecret(String apiToken, String apiSecret) {
        this.apiToken = apiToken;
        this.apiSecret = apiSecret;
    }

    public void setDataCenter(IxrerexDataCenter dataCenter) {
        this.dataCenter = dataCenter;
    }

    public IxrerexDataCenter getDataCenter() {
        return dataCenter;
    }

    /**
     * The value of the Authorization header: HTTP basic authentication with token and secret.
     */
    public String getAuthorization() {
        String pair = apiToken + ":" + apiSecret;
        return "Basic " + Base64.encodeToString(pair.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * The AES key that the files of this scan session are encrypted with, made on first use.
     */
    public synchronized byte[] getSessionKey() {
        if (sessionKey == null) {
            sessionKey = new byte[16];
            new SecureRandom().nextBytes(sessionKey);
        }
        return sessionKey;
    }
}
