/*
 * Acts only when VGuardManager's config reports enabled. It then records an entry for the app id
 * in the shared database, starts a built Intent through the manager, and signals the SerialWorker
 * ready. When the config is disabled, nothing is logged and signalReady is never called, so
 * anything waiting on that worker is not released by this task.
 */
package com.caldefen.android;

import android.content.Intent;

import com.caldefen.android.internal.vguard.cache.DatabaseHandler;

public final class LockIntentTask implements Runnable {

    public static final byte[] encodedStrings = {117, -18, -101, -95, 16, 6, -1, -2, -23, 8, -79, 80, -6, -18, -1, -1, -72, 65, -2, 12, -18, -5, 14, -18, -4, -71, -14, -9, 17, -78, 48, 10, -13, 11, -6, -9, -8, -57, 69, -18, 11, -23, 14, -17, -57, 37, -18, 11, -23, 14, -17, 24, -12, -16, 6, -1, -2, -23, 8, 16, -15, -6, -18, -1, -1, 23, -30, -2, 12, -18, -5, 14, -18, -4};

    public SerialWorker completion;

    public VGuardManager manager;

    public LockIntentTask(VGuardManager vGuardImpl, SerialWorker completion) {
        this.manager = vGuardImpl;
        this.completion = completion;
    }

    @Override
    public final void run() {
        if (VGuardManager.getConfig().isEnabled()) {
            DatabaseHandler databaseHandler = AppConfig.databaseHandler;
            String appId = VGuardManager.getAppId();
            byte[] bArr = encodedStrings;
            int i = bArr[6] + 1;
            databaseHandler.addEntry(appId, decodeString(i, i, i).intern(), false);
            Intent intent = new Intent(decodeString(-bArr[6], -bArr[6], -bArr[6]).intern());
            VGuardManager.startIntentFor(this.manager, intent);
            // Signalling comes last, after the intent has been handed to startIntentFor.
            this.completion.signalReady();
        }
    }

    /**
     * Builds (i2 * 26) + 23 chars from start value 86 + (i3 * 32). Each next byte adds a table
     * entry plus 3, read from index 4 + (i * 22). Arguments of 0 give 23 chars reading indices 4
     * to 25; arguments of 1 give 49 chars reading indices 26 to 73, the table's last entry.
     */
    public static String decodeString(int i, int i2, int i3) {
        int i4 = 86 + (i3 * 32);
        byte[] bArr = encodedStrings;
        int i5 = 4 + (i * 22);
        byte[] bArr2 = new byte[((i2 * 26) + 23)];
        int i6 = 0;
        int length = bArr2.length - 1;
        while (true) {
            bArr2[i6] = (byte) i4;
            if (i6 == length) {
                return new String(bArr2, 0);
            }
            i4 += bArr[i5] + 3;
            i5++;
            i6++;
        }
    }
}
