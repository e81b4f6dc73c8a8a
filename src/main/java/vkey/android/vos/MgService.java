/*
 * A bound Service whose onBind and mCheck are native methods. Class initialization loads the
 * native library first, with a name built by decryptString, so those methods can link. mBinder
 * holds an MgServiceStub, whose Stub constructor registers the interface token.
 */
package vkey.android.vos;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class MgService extends Service {
        public static int stringKey = 48;
        public static final byte[] encryptedStrings =
                new byte[] {
                    44, 36, -28, -15, -10, 1, -31, 24, -20, 12, -3, -14, 10,
                    -48, 48,
                };

        // Decodes a string out of encryptedStrings
        public static String decryptString(int decrypted, int primary, int secondary) {
            // Output length is 12 - 2*primary and the first char is 118 + 3*secondary; each later
            // char adds encryptedStrings[l] + 3, with l starting at 2*decrypted + 4.
            int val2size = 12 - primary * 2;
            int k = 118 + secondary * 3;
            int l = decrypted * 2 + 4;
            byte[] arr = new byte[val2size];
            int last = val2size - 1;

            int d;
            if (encryptedStrings == null) {
                d = 0;
                k = k + l + 3;
                l++;
            } else {
                d = 0;
            }
            while (true) {
                arr[d] = (byte) k;
                if (d == last) {
                    return new String(arr, 0);
                }
                d++;
                int j1 = encryptedStrings[l++];
                k = k + j1 + 3;
            }
        }
    /**
     * Created for each service instance; the static block has already run by then, so the library
     * is loaded before any native method is reached.
     */
    public IBinder mBinder = new MgServiceStub();

    static {
          // All three decryptString arguments come from this one value.
          int stringKey = encryptedStrings[5] - 1;
                System.loadLibrary(decryptString(stringKey, stringKey, stringKey).intern());
    }

    public class MgServiceStub extends IMgService.Stub {
        private MgServiceStub(){}

        @Override
        public native int mCheck(int value);
    }

    public MgService(){}

    @Override
    public native IBinder onBind(Intent intent);
}
