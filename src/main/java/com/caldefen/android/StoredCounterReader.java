/*
 * Reads a single big-endian int from a file whose path is built by decodeString, and scales its
 * magnitude into a fraction of Integer.MAX_VALUE. A missing file, a file shorter than four bytes,
 * or any other read error gives 0, so callers cannot tell an absent counter from a stored zero.
 */
package com.caldefen.android;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class StoredCounterReader {

    public static final byte[] encodedStrings = {30, -11, 68, -104, -53, -1, -17, 71, -70, 3, 17, -13, 10, -11, 2};

    public static int readStoredCounter() {
        byte[] bArr = encodedStrings;
        int i = bArr[5] + 1;
        File file = new File(decodeString(i, i, bArr[5]).intern());
        DataInputStream dataInputStream = null;
        try {
            dataInputStream = new DataInputStream(new FileInputStream(file));
            // readInt needs four bytes; fewer raise EOFException, an IOException, which returns 0.
            int readInt = dataInputStream.readInt();
            dataInputStream.close();
            return readInt;
        } catch (FileNotFoundException e) {
            e.getMessage();
            return 0;
        } catch (IOException e2) {
            e2.getMessage();
            return 0;
        } finally {
            // Closing here covers every path, including the one where readInt threw before the
            // close in the try ran.
            if (dataInputStream != null) {
                try {
                    dataInputStream.close();
                } catch (IOException e3) {
                }
            }
        }
    }

    /**
     * The result depends only on the stored counter: |counter| / 2147483647, so a stored
     * 1073741824 gives about 0.5. Math.abs leaves Integer.MIN_VALUE negative, which gives about
     * -1.0000000005.
     */
    public static double normalizedCounter(double d, double d2) {
        return (((double) Math.abs(readStoredCounter())) / 2.147483647E9d) + 0.0d;
    }

    /**
     * Length is 12 - (i2 * 2) and the first value is 47 - (i * 2). i3 is moved forward by 5 before
     * the first read, and each next byte subtracts a table entry. With i = i2 = 0, the result has
     * 12 chars starting at value 47.
     */
    public static String decodeString(int i, int i2, int i3) {
        byte[] bArr = encodedStrings;
        int i4 = 12 - (i2 * 2);
        int i5 = 47 - (i * 2);
        i3 += 4;
        byte[] bArr2 = new byte[i4];
        int length = bArr2.length - 1;
        int i6 = 0;
        while (true) {
            i3++;
            bArr2[i6] = (byte) i5;
            if (i6 == length) {
                return new String(bArr2, 0);
            }
            i5 -= bArr[i3];
            i6++;
        }
    }
}
