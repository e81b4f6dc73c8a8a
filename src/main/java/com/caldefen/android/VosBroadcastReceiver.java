package com.caldefen.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.caldefen.android.internal.vguard.cache.DatabaseHandler;

/**
 * Receiver that logs each broadcast, locks VOS once on a matching action, and always forwards the
 * intent with a lock result extra.
 */
public final class VosBroadcastReceiver extends BroadcastReceiver {

    public static final byte[] encodedStrings = {95, 6, -42, -64, 30, 3, 0, -85, 85, -74, 65, 3, -58, -27, 65, -13, -8, 3, -8, 34, -13, 7, -50, 30, 3, 0, -85, 85, -74, 65, 3, -58, -27, 75, 2, -13, 7, -26, 18, 14, 0, -4, -5, -44, 43, -12, 0, -70, 7, -2, -29, 18, -3, 1, 3, 12, -18, -70, -16, 45, -21, 16, -15, -24, 19, 12, -14, 5, -3, 12, 2, -13, 7, -26, 18, 14, 0, -4, -5, -44, 43, -12, 0, -44, -27, 30, 3, 0, -85, 85, -74, 65, 3, -58, -12, -7, 19, -76, 50, 12, -11, 13, -4, -7, -6, -55, 71, -16, 13, -21, 16, -15, -55, 29, 2, -13, 7, 19, -10, -8, 3, -12, -7, 19, -76, 50, 12, -11, 13, -4, -7, -6, -55, 71, -16, 13, -21, 16, -15, -55, 23, 2, 8, -6, 9, -23, 16, -14, 25, -14, -14, 14, 0, -4, -5, 16, -29, 11, -12, 0};

    public VGuardManager manager;

    public VosBroadcastReceiver(VGuardManager vGuardImpl) {
        this.manager = vGuardImpl;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        byte[] bArr = encodedStrings;
        int i = -bArr[43];
        int i2 = -bArr[13];
        int i3 = bArr[59];
        // The results of this call and of the builder on the next line are discarded. Only the
        // addEntry call has an effect.
        decodeString(53, i2, i3);
        new StringBuilder().append(decodeString(i, bArr[4], -bArr[47])).append(intent.toString());
        DatabaseHandler databaseHandler = AppConfig.databaseHandler;
        String appId = VGuardManager.getAppId();
        int i4 = bArr[53];
        // -i4 & 20 can only be 0, 4, 16 or 20, so this call's length stays among a few fixed
        // values.
        databaseHandler.addEntry(appId, decodeString(-i4, -i4 & 20, 39) + VGuardManager.isReady(this.manager), true);
        // Once the manager is ready, the broadcast is logged but neither locked nor forwarded.
        if (VGuardManager.isReady(this.manager)) {
            return;
        }
        // The constant string is compared first, so a null action just gives false and does not
        // throw.
        if (decodeString(89, bArr[55], bArr[55] | 65).equals(intent.getAction()) && VGuardManager.getFeedback(this.manager) != null) {
            int lockVOS = VGuardManager.getFeedback(this.manager).vosWrapper.lockVOS();
            // Setting ready right after the lock makes later broadcasts return at the isReady
            // check above.
            VGuardManager.setReady(this.manager, true);
            i = -bArr[13];
            i2 = bArr[59];
            decodeString(53, i, i2);
            new StringBuilder().append(decodeString(bArr[10], -bArr[63], 67)).append(lockVOS);
            AppConfig.databaseHandler.addEntry(VGuardManager.getAppId(), decodeString(bArr[38], bArr[101], 39) + lockVOS + decodeString(bArr[38], 39, bArr[6]), false);
        }
        intent.setAction(intent.getAction());
        i = bArr[6];
        // This calls lockVOS a second time, including on the matching path. getFeedback is not
        // null-checked here, so a missing feedback throws before the intent is started.
        intent.putExtra(decodeString(116, i, i | 77), decodeString(80, bArr[4], 39) + VGuardManager.getFeedback(this.manager).vosWrapper.lockVOS());
        VGuardManager.startIntentFor(this.manager, intent);
    }

    /**
     * Length is 40-i2, and the start value is i3+41. Reading starts at table index i+5. Each step
     * adds the next entry plus 1, and the result is interned.
     */
    public static String decodeString(int i, int i2, int i3) {
        byte[] bArr = encodedStrings;
        int i4 = i3 + 41;
        i = i + 4;
        int i5 = 40 - i2;
        byte[] bArr2 = new byte[i5];
        int i6 = -1;
        int length = bArr2.length - 1;
        while (true) {
            i6++;
            bArr2[i6] = (byte) i4;
            i++;
            if (i6 == length) {
                return new String(bArr2, 0).intern();
            }
            i4 += bArr[i] + 1;
        }
    }
}
