/*
 * A ThreatInfo whose toString appends a fixed string, built by decodeString, and then the extra
 * value to the parent's text.
 */
package com.caldefen.android;

public final class ThreatInfoWithExtra extends ThreatInfo {
	public static final byte[] encodedExtra = {16, 97, -10, -51, 59, 4, -6, -29, -20, 3, -52, 1, -14, -8, -26, -10, -18, -59, -42};
    /**
     * The four-argument parent constructor interns every argument, so a null extra throws a
     * NullPointerException here.
     */
    public ThreatInfoWithExtra(String packageName, String appName, String hash, String extra) {
        super(packageName, appName, hash, extra);
    }

    @Override
    public final String toString() {
        return (super.toString() + decodeString(encodedExtra[11]-1, encodedExtra[11]-1, encodedExtra[11]-1).intern() + extra).intern();
    }
    
    /**
     * Builds a string whose first byte is 9 plus three times i. Each later byte is the previous
     * one plus the next table entry plus 16. With the arguments toString passes, all 0 because
     * encodedExtra[11] is 1, the result is 16 bytes and reads entries 4 through 18, the last in
     * the table.
     */
    public static String decodeString(int i, int i2, int i3) {
        byte[] toStringBytes;
        int i4;
        int i5 = 9 + (i * 3);
        int i6 = 16 + (i2 * 3);
        int i7 = 4 - (i3 * 3);
        byte[] bArr = encodedExtra;
        toStringBytes = new byte[i6];
        int i8 = i6 + -1;
        i6 = -1;
         loop0:while (true) {
            i6 += 1;
            toStringBytes[i6] = (byte) i5;
            if (i6 == i8) {
                break ;
            }
            i4 = (i5 + bArr[i7]) + 16;
            i7++;
            i5 = i4;
       }
        return new String(toStringBytes, 0);
    }
}
