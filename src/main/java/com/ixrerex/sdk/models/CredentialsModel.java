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
    private String bearerToken;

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

    public void setBearerToken(String bearerToken) {
        this.bearerToken = bearerToken;
    }

    public boolean hasBearerToken() {
        return bearerToken != null && !bearerToken.isEmpty();
    }

    /**
     * The value of the Authorization header: the bearer token when one is set, else HTTP basic
     * authentication with token and secret.
     */
    public String getAuthorization() {
        // A set, non-empty bearer token takes precedence over token and secret; an empty token
        // counts as none.
        if (hasBearerToken()) {
            return "Bearer " + bearerToken;
        }
        String pair = apiToken + ":" + apiSecret;
        // NO_WRAP keeps the header value on one line.
        return "Basic " + Base64.encodeToString(pair.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * Sets the AES key of this scan session's files; a new one is made when none is given.
     */
    public synchronized void generateSessionKey(byte[] key) {
        // Null gets a fresh random key. A given key is kept as is, whatever its length.
        sessionKey = key;
        getSessionKey();
    }

    /**
     * The AES key that the files of this scan session are encrypted with, made on first use.
     */
    public synchronized byte[] getSessionKey() {
        if (sessionKey == null) {
            // 16 bytes, a 128-bit AES key.
            sessionKey = new byte[16];
            new SecureRandom().nextBytes(sessionKey);
        }
        // The stored array itself is returned, so changing it changes the key.
        return sessionKey;
    }
}
