/*
 * Holds a configuration copied field by field from a CryptoBuilder, along with a table-driven
 * string decoder over encodedData. The constructor maps the builder's mode, keySize, secure, tag,
 * alias and context into this object's fields. All fields are final except name. equals compares
 * the flag, both levels and the trimmed name and serverUrl, and leaves context out of the
 * comparison.
 */
package com.caldefen.android;

import android.content.Context;

public final class EngineConfig {
    public static int decodeSeed = 11;
    public static final byte[] encodedData = {8, 104, -44, 36, -29, -19, 15, 17, -21, -4, 8, 25, -29, -4, 4, -11, 1, 11, -4, 8, 69, -76, 3, -4, 4, -11, 1, 83, -66, -3, -2, -2, -5, 52, 26, -11, -2, -50, 42, 10, 0, -87, 22, -9, 10, 5, -21, 11, -4, 8, -24, 3, -19, 15, 6, -21, 11, -4, 8, 6, -6, -19, 8, 7, -9, 13, 1, -15, 0, 80, -69, -19, 8, 7, -9, -7, 89, -68, 3, -19, 15, 43, 26, 3, -19, 15, 6, -21, 11, -4, 8, 6, -21, 11, -4, 8, 6, -27, 11, 1, 9, 11, -4, 8, 69, -76, 3, -4, 4, -11, 1, 83, -69, -9, 10, 42, 26, -15, 0, 80, -73, -10, 83, -87, 14, -11, 12, -1, -5, 78, -84, 11, -4, 8, 69, -76, 3, -4, 4, -11, -4, 0, 8, 1, -5, 8, -19, 15, 0, 0, 0, 76, -32, 0, 32, -55, 0, 68, -40, 0, 14, -51, 0, 51, -57, 0, -87, 22, -19, 8, 7, -9, -7, 26, -5, 3, -19, 15, -24, -87, 8, -1, 19, -17, -2, 21, -21, 11, -4, 8, -24, -15, 0, 80, -73, -10, 83, -78, -1, -5, 84, -87, 14, -11, 12, -1, -5, 78, -84, 11, -4, 8, 69, -76, 3, -4, 4, -11, 11, -4, 8, 69, -90, 11, 1, 9, 69, -68, -5, -10, 3, 4, 11, -24, 63, 26};
    public final int maxLevel;
    public final int minLevel;
    public String name;
    public final boolean enabled;
    public final Context context;
    public final String serverUrl;

    // Rebuilds a string: each byte is the previous one minus the next table delta.
    public static String decodeString(int start, int offset, int lengthDelta) {
        byte[] data = encodedData;
        // The result has 28 - lengthDelta bytes; for example, lengthDelta 20 gives 8 bytes. A
        // value of 28 makes bytes[0] throw, and anything above 28 fails at the array allocation.
        int length = 28 - lengthDelta;
        int index = offset + 4;
        // The first byte is 121 - start, so start 0 gives 121. Only the low 8 bits survive the
        // byte cast.
        int value = 121 - start;
        byte[] bytes = new byte[length];
        int last = length - 1;
        int position = 0;

        while (true) {
            bytes[position] = (byte) value;
            int next = position + 1;
            // The method stops right after writing the last byte, so it reads length - 1 deltas,
            // from data[offset + 4] onward. That whole run must lie inside encodedData.
            if (position == last) {
                // The hibyte constructor with 0 maps each byte to a char from 0 to 255. intern
                // returns the shared canonical instance.
                return (new String(bytes, 0)).intern();
            }

            value -= data[index];
            index++;
            position = next;
        }
    }

    @Override
    public final boolean equals(Object other) {
        if (!(other instanceof EngineConfig)) {
            return false;
        }
        EngineConfig config = (EngineConfig) other;
        // name and serverUrl must be non-null on both objects, or trim throws. Surrounding
        // whitespace does not affect equality.
        return config.enabled == this.enabled && config.name.trim().equals(this.name.trim()) && config.minLevel == this.minLevel && config.maxLevel == this.maxLevel && config.serverUrl.trim().equals(this.serverUrl.trim());
    }

    public EngineConfig(CryptoBuilder builder) {
        this.minLevel = builder.mode;
        this.maxLevel = builder.keySize;
        this.enabled = builder.secure;
        this.name = builder.tag;
        this.serverUrl = builder.alias;
        this.context = builder.context;
    }

    // The byte argument is ignored.
    public EngineConfig(CryptoBuilder builder, byte unused) {
        this(builder);
    }
}
