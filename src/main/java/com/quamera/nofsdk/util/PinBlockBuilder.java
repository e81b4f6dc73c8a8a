package com.quamera.nofsdk.util;

/**
 * Second step of the PIN encryption: the digest of the first step followed by the client random,
 * as hex in blockHex.
 */
public final class PinBlockBuilder {
    public byte[] block;
    public String blockHex;

    public PinBlockBuilder(PinHasher pinHasher, String clientRandom, String algorithm) throws NofSdkException, CryptoException {
        // The client random must be non-empty hex of even length, so it converts to whole bytes.
        if (clientRandom == null || !clientRandom.matches("([0-9A-Fa-f]{2})+")) {
            throw new NofSdkException("Error no : 40 - Invalid client random");
        }
        // The digest accepts only SHA2-512, so block is always 64 bytes and blockHex 128 chars.
        block = PinHasher.digest(algorithm, pinHasher.hash, SharedPrefs.hexToBytes(clientRandom));
        blockHex = SharedPrefs.toHexString(block);
    }
}
