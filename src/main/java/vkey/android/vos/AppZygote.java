/*
 * Runs at app-zygote preload time: doPreload takes its arguments from element 5 of
 * encryptedStrings, builds a library name with decryptString, and passes it to System.loadLibrary.
 */
package vkey.android.vos;

import android.app.ZygotePreload;
import android.content.pm.ApplicationInfo;

public class AppZygote implements ZygotePreload {
        public static int stringKey = 97;
        public static final byte[] encryptedStrings =
                new byte[] {
                    37, -123, -55, 30, 10, -1, 31, -24, 20, -12, 3, 14, -10,
                    48, -48,
                };

        // Decodes a string out of encryptedStrings
        public static String decryptString(int stringIndex, int length, int k1) {
            byte[] encrypted = encryptedStrings;
            // The output length is 12 - 2*stringIndex; the first char is 118 - 2*k1, and each next
            // one is the previous value minus encrypted[currentIndex] plus 3, reading from index
            // length+5 upward.
            int currentOffset = 12 - stringIndex * 2;
            int keyRedValue = 118 - k1 * 2;
            int currentIndex = length + 4;
            byte[] decryptedStringData = new byte[currentOffset];
            int last = currentOffset - 1;
            int i;
            if (encrypted == null) {
                i = 0;
                keyRedValue = currentIndex + -keyRedValue + 3;
            } else {
                i = 0;
            }
            while (true) {
                decryptedStringData[i] = (byte) keyRedValue;
                currentIndex++;
                if (i == last) {
                    // This String constructor makes each byte one char with a zero high byte, so
                    // no charset decoding takes place.
                    return new String(decryptedStringData, 0);
                }
                i++;
                keyRedValue = keyRedValue + -encrypted[currentIndex] + 3;
            }
        }

    @Override
    public void doPreload(ApplicationInfo info) {
          byte[] encrypted = encryptedStrings;
          // Every argument to decryptString comes from one element of the array, so changing that
          // byte changes the library that gets loaded.
          int stringIndex = encrypted[5] + 1;
          byte offset = encrypted[5];
          String decodedString = decryptString(stringIndex, offset, offset + 1);
        System.loadLibrary(decodedString.intern());
    }
}
