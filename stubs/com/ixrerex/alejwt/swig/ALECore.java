package com.ixrerex.alejwt.swig;

import java.nio.charset.StandardCharsets;

/**
 * Stands in for the ALE (application-level encryption) native engine, which is not available here
 * (nor are the data centers' keys): a plain engine that passes the request and the answer through
 * unencrypted.
 */
public class ALECore {

    private ALESettings settings;

    public ALECore(ALESettings settings) {
        this.settings = settings;
    }

    public byte[] encryptRequest(String authorization, byte[] body) {
        return body;
    }

    public String decryptResponse(byte[] body) {
        return new String(body, StandardCharsets.UTF_8);
    }

    public void delete() {
        settings = null;
    }
}
