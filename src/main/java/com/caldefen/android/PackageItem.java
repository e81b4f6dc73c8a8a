/*
 * Holds three threat strings and renders them in toString as labeled, single-quoted values closed
 * by a brace, with each label produced by decodeString from encodedBytes.
 */
package com.caldefen.android;

public final class PackageItem {
    public String threatPackage;
    public String threatInfo;
    public String threatClass;

    @Override
    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        // A null field is appended as the text null; decodeString does not intern its result, so
        // each label is interned here.
        stringBuilder.append(PackageItem.decodeString(0, encodedBytes[6], 0).intern()).append(threatPackage).append("'")
                .append(PackageItem.decodeString(encodedBytes[34] - 1, encodedBytes[9], encodedBytes[9] >>> 2)
                        .intern())
                .append(threatInfo).append("'")
                .append(PackageItem.decodeString(encodedBytes[34] - 1, encodedBytes[34] - 2, encodedBytes[34] - 2 + 1)
                        .intern())
                .append(threatClass).append("'}");

        return stringBuilder.toString();
    }

    // Decodes an obfuscated string from the encoded table.
    public static String decodeString(int lengthKey, int indexKey, int valueKey) {
        // lengthKey 0 gives 21 bytes and 1 gives 8; index is advanced before each read, so the
        // first entry used is encodedBytes[31 - indexKey], and each later byte is 14 plus the
        // previous minus that entry.
        int value = 84 - 40 * valueKey;
        int length = 21 - 13 * lengthKey;
        int index = 30 - indexKey;
        byte[] result = new byte[length];
        int lastIndex = length - 1;
        int position = 0;
        while (true) {
            result[position] = (byte) value;
            ++index;
            if (position == lastIndex) {
                break;
            }

            ++position;
            value = 14 + (value - encodedBytes[index]);
        }

        return new String(result, 0);
    }

    public static final byte[] encodedBytes = new byte[]{
            53, 51, 57, -5, -6, 4, 27, 18, -5, 7, 21, 26, 4, 27, 18, -5, 46, -23, 23, 25, 42, -13, 53, 36, 26, -59, 9,
            22, 5, 64, 36, 26, -64, 27, 2, 22, 54, 36
    };
}
