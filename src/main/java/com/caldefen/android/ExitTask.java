package com.caldefen.android;

import android.app.Activity;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Build;

import com.caldefen.android.internal.vguard.cache.DatabaseHandler;
import com.caldefen.android.vguard.LocalBroadcastManager;

import java.util.TimerTask;

/**
 * Fires once from the owner's timer. It logs, broadcasts, cancels all scheduled jobs and finishes
 * the activity's affinity. The owner's timer is then cancelled and cleared.
 */
public final class ExitTask extends TimerTask {
    public ConfigValidator owner;
    public ExitTask(ConfigValidator configValidator) {
        owner = configValidator;
    }
    @Override
    public final void run() {
        DatabaseHandler databaseHandler = AppConfig.databaseHandler;
        // This runs outside the try, so an exception here skips the finally block and leaves the
        // timer set.
        databaseHandler.addLog(AppConfig.deviceToken, decodeString(encodedData[29], encodedData[29] | 0x4c, encodedData[33]).intern(), false);
        try {
            if (AppConfig.getContext() != null) {
                Intent intent = new Intent(decodeString(encodedData[59], encodedData[24] + 1, encodedData[29]).intern());
                LocalBroadcastManager.getInstance(AppConfig.getContext()).sendBroadcast(intent);
                // JobScheduler only exists from API 21, so older devices skip the job cancel.
                if (Build.VERSION.SDK_INT >= 21) {
                    JobScheduler jobScheduler = (JobScheduler) AppConfig.getContext().getSystemService(decodeString((seed & 28), encodedData[29], encodedData[65]).intern());
                    jobScheduler.cancelAll();
                }
                // Without a stored activity, the context itself is cast to Activity. A
                // non-Activity context or a cleared reference throws here, and the catch below
                // logs it.
                if (AppConfig.activityRef != null) {
                    ((Activity) AppConfig.activityRef.get()).finishAffinity();
                } else {
                    ((Activity) AppConfig.getContext()).finishAffinity();
                }
            }
        } catch (Exception e) {
            AppConfig.databaseHandler.addLog(AppConfig.deviceToken, decodeString(-encodedData[53], -encodedData[53] | 0x4c, -encodedData[31]).intern() + e.getMessage(), false);
        } finally {
            // Runs on success and on failure. Cancelling and then nulling the owner's timer keeps
            // it from firing again.
            ConfigValidator.getTimer(owner).cancel();
            ConfigValidator.setTimer(owner, null);
        }
    }
    public static int seed = 119;
    public static final byte[] encodedData = {
            113, 60, -43, 120, -22, -1, 3, 28, -38, 10, -13, 49, -49, -2, 78, -71, -15, -2, 1, -5, 80, -5, 5, 50, 24,
            -35, -54, -1, 3, 0, 10, -21, 9, 4, 0, -13, -2, -15, 87, -83, -6, 10, -13, -2, 9, -7, 5, 69, -86, 10, 1, 67,
            -67, -17, -2, 78, -67, -7, -16, 13, -15, 80, -23, 19, -85, 12, 0, -14, -1, 8, -17, 67, 9, 4, -22, 73, -53,
            -15, 8, -16, 1, 4, 3, 52, -74, 13, -16, 18, -19, 12, 52, -26, -37, -7, 3, -12, 9, -7, 11, -19, 14, -7, 1,
            -1, -19, 7, 5, -15
    };
    // Builds a string from the encoded table, each byte derived from the previous one.
    public static String decodeString(int lengthSeed, int indexSeed, int charSeed) {
        // Each output byte is the previous one minus the table byte minus 2. The index is advanced
        // before each read, so the first byte read is data[97 - indexSeed].
        int current = 118 - charSeed;
        // Example: lengthSeed 3 gives 52 - 6 = 46 bytes. A length of zero or less throws, and the
        // table must hold length - 1 bytes from the start index.
        int length = 52 - lengthSeed * 2;
        int index = 96 - indexSeed;
        byte[] data = encodedData;
        byte[] out = new byte[length];
        int pos = 0;
        while (true) {
            index++;
            out[pos] = (byte) current;
            if (++pos == length) {
                // This constructor sets each char to the byte's unsigned value with high byte 0,
                // so -1 becomes U+00FF.
                return new String(out, 0);
            }
            current = current - data[index] - 2;
        }
    }
}
