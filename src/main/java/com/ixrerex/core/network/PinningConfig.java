package com.ixrerex.core.network;

/**
 * The public keys that the backend certificates of each data center are pinned to. They are not in
 * this tree, so no pins are set.
 */
public final class PinningConfig {

    public static final byte[][] PUBLIC_KEY_US = new byte[0][];
    public static final byte[][] PUBLIC_KEY_EU = new byte[0][];
    public static final byte[][] PUBLIC_KEY_SG = new byte[0][];

    private PinningConfig() {
    }
}
