/*
 * Stops VOS through the VosWrapper held by the manager's feedback object, then logs the device
 * fingerprint for the app id in the shared database. Without a feedback object nothing happens.
 */
package com.caldefen.android;

import vkey.android.vos.VosWrapper;

public final class VosShutdownTask implements Runnable {

    public static final byte[] encodedBytes = {111, 58, -4, -113, 30, 3, 0, -85, 85, -74, 65, 3, -58, -27, 82, -11, -3, 6, -14, 18, 0, -4, -14, -70, 67, 0, -3, 14, 6, -10, 3, -16, -2, -69, 64, 4, 13, -16, 12, -83, 82, -12, 12, -2, -17, 10, 7, -10, -79, 53, -8, 3, -52, 86, -15, 10, -13, -73, 67, 1, 9, -55};

    public VGuardManager manager;

    public VosShutdownTask(VGuardManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        if (VGuardManager.getFeedback(this.manager) != null) {
            VosWrapper wrapper = VGuardManager.getFeedback(this.manager).vosWrapper;
            if (wrapper != null) {
                wrapper.stopVOS();
            }
            int i = encodedBytes[6];
            AppConfig.databaseHandler.addEntry(VGuardManager.getAppId(), decodeString(i, i, i).intern() + VGuardManager.getFeedback(this.manager).vosWrapper.getDeviceFingerprint(), true);
        }
    }

    /**
     * Output length is (i3 * 4) + 59 and the first value is 80 - (i * 4). Each next byte adds the
     * next table entry plus 1; because i5 is incremented first, reading starts at index 4 - (i2 *
     * 3). With all arguments 0, that is 59 chars reading indices 4 to 61, the table's last entry.
     */
    public static String decodeString(int i, int i2, int i3) {
        byte[] bArr = encodedBytes;
        int i4 = 80 - (i * 4);
        int i5 = 3 - (i2 * 3);
        int i6 = (i3 * 4) + 59;
        byte[] bArr2 = new byte[i6];
        int i7 = 0;
        while (true) {
            i5 = i5 + 1;
            int i8 = i7 + 1;
            bArr2[i7] = (byte) i4;
            if (i8 == i6) {
                return new String(bArr2, 0);
            }
            i4 = (bArr[i5] + i4) + 1;
            i7 = i8;
        }
    }
}
