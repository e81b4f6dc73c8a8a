/*
 * Lifecycle hook for a single activity that drives AppInBackgroundFinder. A pause starts the
 * finder's transition timer and a resume stops it. When VGuard reports it has started, a resume
 * first asks for a scan and for the signature from the web service. Secure preferences are loaded
 * once when the hook is built.
 */
package com.caldefen.android.vguard;

import com.caldefen.android.AppConfig;
import com.caldefen.android.internal.vguard.secure.preference.SecurePreferences;

public class SingleActivityLifecycleHook implements VGuardLifecycleHook {
    /**
     * Read by decodeString here; its entries 11 and 14 also serve as arguments in onResume.
     */
    public static final byte[] encodedData = {101, 91, -7, -92, 13, -48, 18, -19, 12, 53, -65, 1, 1, -1, 0, -24, 20, -11, 5, -21,
            -16, -4, 6, 6, 67, -75, -7, 76, -67, -17, -2, 71, -78, 81, -67, -4, -19, 9, -15, 11, -13, -7, 75, 10, -78,
            5, -17, 75, -78, 81, -86, 0, -9, 87, -86, 3, 77, -73, 0, -17, 82, -80, 7, -20, 85, -82, -4, 1, 7, -5, -5, 5,
            67, -67, -15, 8, 66, -85, 8, 0, -9, 11, -21, -3, 1, 11, -16};
    public VGuard vguard;
    public SecurePreferences preferences;

    public SingleActivityLifecycleHook(VGuard vguard) {
        this.vguard = vguard;
        // Uses the application-wide context from AppConfig, not the activity's.
        preferences = SecurePreferences.getInstance(AppConfig.getContext());
    }

    @Override
    public void onPause(AppInBackgroundFinder appInBackgroundFinder) {
        // If no resume follows, the finder's 500 ms task runs.
        appInBackgroundFinder.startActivityTransitionTimer();
    }

    @Override
    public void onResume(AppInBackgroundFinder appInBackgroundFinder) {
        // Scan and signature requests are skipped until VGuard has started, but the timer is still
        // stopped below.
        if (vguard.getIsVosStarted()) {
            vguard.requestScan();
            byte b = encodedData[14];
            decodeString(b, b, b).intern();
            b = encodedData[11];
            decodeString(b, b, b).intern();
            vguard.getSignatureFromWebService();
        }
        // Runs on every resume, so observers are told false each time the activity returns.
        appInBackgroundFinder.stopActivityTransitionTimer();
    }

    // Decodes an obfuscated string from the byte table.
    public static String decodeString(int i, int i2, int i3) {
        // The output has i * 53 + 16 bytes. The first byte is 86 - 4 * i3, and each later byte
        // subtracts the next table entry plus 2, starting at index i2 * 15 + 4.
        byte[] bArr = new byte[(i * 53) + 16];
        int i4 = (i2 * 15) + 4;
        int value = 86 - i3 * 4;
        int index = 0;
        while (true) {
            bArr[index] = (byte) value;
            if (index == bArr.length - 1) {
                return new String(bArr, 0);
            }
            index++;
            value = value - encodedData[i4] - 2;
            i4++;
        }
    }
}
