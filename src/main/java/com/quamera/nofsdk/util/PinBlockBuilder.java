package com.quamera.nofsdk.util;

/**
 * Second step of the PIN encryption: the digest of the first step followed by the client random,
 * as hex in blockHex.
 */
public final class PinBlockBuilder {
    public byte[] block;
    public String blockHex;

    public PinBlockBuilder(PinHasher pinHasher, String clientRandom, String algorithm) throws CryptoException {
        block = PinHasher.digest(algorithm, pinHasher.hash, SharedPrefs.hexToBytes(clientRandom));
        blockHex = SharedPrefs.toHexString(block);
    }
}
