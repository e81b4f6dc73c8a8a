package com.ixrerex.core.network;

/**
 * Encrypts the body of a backend call and decrypts its answer, and gives the call's authorization.
 */
public interface EncryptionProvider {
    String getAuthorization();

    byte[] encryptRequest(byte[] body) throws Exception;

    String decryptResponse(byte[] body) throws Exception;
}
