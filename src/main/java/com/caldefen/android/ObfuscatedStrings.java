/*
 * Converts a string to bytes in a charset whose name is rebuilt at run time by decodeString from
 * the class's byte table, as are its error messages. toBytes rejects null with an
 * IllegalArgumentException and turns an unsupported charset into an Error. The decoding keys come
 * from table entries and from the mutable offset field, so changing either changes the text
 * produced.
 */
package com.caldefen.android;

import java.io.UnsupportedEncodingException;

@Deprecated
public final class ObfuscatedStrings {
    /**
     * Read as a decoding key on every call and never cached, so reassigning it changes later
     * messages.
     */
    public static int offset = 8;
    public static final byte[] encoded = {59, -86, -61, -91, 20, 20, -14, 15, -5, 18, -12, 16, -79, 80, -9, 27, -86, 81, 4, 8, -81, 69, 6, -66, 81, 10, -6, 3, 47, 3, -1, -42, 44, 0, -1, 12, 9, -81, 85, -10, 15, 7, -9, 12, -10, 17, -80, 36, 21, -13, 9, 3, -38, 86, 5, -2, 3, 2, 6, 5, 1, -35, 23, 21, -13, 9, 3};

    public static byte[] toBytes(String input) {
        if (input == null) {
            byte[] table = encoded;
            throw new IllegalArgumentException(decodeString(offset, table[41], table[45]).intern());
        }
        try {
            byte[] table = encoded;
            byte b = table[33];
            return input.getBytes(decodeString(-table[49], b, b).intern());
        } catch (UnsupportedEncodingException e) {
            byte[] table = encoded;
            throw new Error(decodeString(table[33], table[18], offset | 17).intern());
        }
    }

    // Decodes a string from the encoded table; each key selects the start value, table offset and length
    public static String decodeString(int valueKey, int startKey, int sizeKey) {
        // Output bytes are cumulative: each one is the previous byte plus a table byte minus
        // three. With all keys zero the start value is 72, reading begins at index 60 and eight
        // bytes come out, using entries 60 through 66, which is the table's last entry.
        int size = sizeKey + 8;
        byte[] data = encoded;
        int value = valueKey + 72;
        int index = 60 - startKey * 8;
        byte[] output = new byte[size];
        int position = 0;
        while (true) {
            int next = position + 1;
            output[position] = (byte) value;
            if (next == size) {
                return new String(output, 0);
            }
            value = value + data[index] - 3;
            index++;
            position = next;
        }
    }
}
