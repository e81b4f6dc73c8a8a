/*
 * A ServiceConnection that is also a Runnable; its connect callback and run are native, and
 * disconnecting does nothing. A static initializer loads the native library, named by
 * decryptString, when the class is first initialized, so the native methods are bound before any
 * callback arrives.
 */
package vkey.android.vos;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public class MgServiceConnection implements ServiceConnection ,Runnable {
   public static int stringKey = 138;
    public static final byte[] encryptedStrings=
                new byte[] {
                    29, 7, -101, 90, 10, -1, 31, -24, 20, -12, 3, 14, -10, 48,
                    -48,
                };

    static {
        // The same derived index is passed as all three decryptString arguments.
        int index = encryptedStrings[5] + 1;
        System.loadLibrary(decryptString(index, index, index).intern());
    }

        // Decodes a string out of encryptedStrings
        public static String decryptString(int lengthKey, int offsetKey, int valueKey) {
            // Length is 12 - 3*lengthKey, the first byte is 118 + 4*valueKey, and reading starts
            // at index 4 - 3*offsetKey.
            int k1 = 118 + 4 * valueKey;
            int byt = 4 - 3 * offsetKey;
            int strLen = 12 - 3 * lengthKey;
            byte[] decryptedStrArr = new byte[strLen];
            // The labeled block lets a one-char result leave before the loop runs.
            decoding:
            {
                int next;
                int start;
                int pos;
                int temp;
                if (encryptedStrings == null) {
                    next = k1;
                    start = 0;
                    pos = byt;
                    temp = byt;
                } else {
                    start = 0;
                    // The first char is written before the loop; a length of 1 ends here.
                    decryptedStrArr[start] = (byte) k1;
                    if (++start == strLen) {
                        break decoding;
                    }
                    next = encryptedStrings[byt];
                    pos = byt;
                    temp = k1;
                }
                while (true) {
                    pos++;
                    // Each char is the previous one minus the current array byte plus 3, and pos
                    // moves forward one step per char.
                    temp = temp + -next + 3;
                    decryptedStrArr[start] = (byte) temp;
                    if (++start == strLen) {
                        break;
                    }
                    next = encryptedStrings[pos];
                }
            }
            return new String(decryptedStrArr, 0);
        }
    @Override
    public native void onServiceConnected(ComponentName name,IBinder service);
    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
    @Override
    public native void run();
}
