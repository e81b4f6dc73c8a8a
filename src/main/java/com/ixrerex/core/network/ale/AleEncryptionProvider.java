package com.ixrerex.core.network.ale;

import com.ixrerex.alejwt.swig.ALECore;
import com.ixrerex.core.network.EncryptionProvider;

/**
 * Encrypts a call's body and decrypts its answer with the ALE engine, under the caller's
 * authorization.
 */
public class AleEncryptionProvider implements EncryptionProvider {

    private final ALECore aleCore;
    private final String authorization;

    public AleEncryptionProvider(ALECore aleCore, String authorization) {
        this.aleCore = aleCore;
        this.authorization = authorization;
    }

    @Override
    public String getAuthorization() {
        return authorization;
    }

    @Override
    public byte[] encryptRequest(byte[] body) {
        // The authorization goes only into the request; an answer is decrypted from its body
        // alone.
        return aleCore.encryptRequest(authorization, body);
    }

    @Override
    public String decryptResponse(byte[] body) {
        return aleCore.decryptResponse(body);
    }
}
