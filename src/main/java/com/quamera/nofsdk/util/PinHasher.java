package com.quamera.nofsdk.util;

import java.security.MessageDigest;

/**
 * First step of the PIN encryption: the digest of the PIN block followed by the server random.
 */
public final class PinHasher {
    public byte[] hash;

    public PinHasher(PinBlock pinBlock, String serverRandom, String algorithm) throws CardDataException, CryptoException {
        // The server random must be non-empty, even-length hex. It fails with CardDataException,
        // where the client random check throws NofSdkException.
        if (serverRandom == null || !serverRandom.matches("([0-9A-Fa-f]{2})+")) {
            throw new CardDataException("Error no : 20 - Invalid server random");
        }
        hash = PinHasher.digest(algorithm, pinBlock.buffer, SharedPrefs.hexToBytes(serverRandom));
    }

    /**
     * "SHA2-512" is SHA-512, the only algorithm the PIN pad uses.
     */
    static byte[] digest(String algorithm, byte[] first, byte[] second) throws CryptoException {
        // Any other name is refused, including the plain "SHA-512" spelling.
        if (!"SHA2-512".equals(algorithm)) {
            throw new CryptoException("Error no : 21 - Unsupported hash algorithm");
        }
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-512");
            // The input order is fixed: first, then second. Swapping them gives a different
            // digest.
            md.update(first);
            md.update(second);
            return md.digest();
        } catch (Exception e) {
            throw new CryptoException("Error no : 22 - Hash failed");
        }
    }
}
