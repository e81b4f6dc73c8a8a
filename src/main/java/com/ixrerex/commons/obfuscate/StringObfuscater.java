package com.ixrerex.commons.obfuscate;

/**
 * The SDK's hidden strings: each call site passes its string's table and key. The tables are blank
 * in this tree and nothing is decoded here, so a hidden string reads as empty.
 */
public final class StringObfuscater {

    private StringObfuscater() {
    }

    public static String format(byte[] table, long key) {
        return "";
    }
}
