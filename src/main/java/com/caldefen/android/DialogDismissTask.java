package com.caldefen.android;

import android.content.Intent;
import android.os.Handler;

import com.caldefen.android.vguard.LocalBroadcastManager;
import com.caldefen.android.vguard.VGDialogActivity;

import java.util.TimerTask;

/**
 * Timer task that announces the dialog dismissal and forwards the dialog type. It then finishes
 * the dialog on the main thread.
 */
public final class DialogDismissTask extends TimerTask {
    public final VGDialogActivity activity;
    public DialogDismissTask(VGDialogActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void run() {
        VGDialogActivity.getTag(activity);
        decodeString(encodedData[19], -encodedData[43], encodedData[81]).intern();
        Intent intent = new Intent(decodeString(encodedData[7], encodedData[19], encodedData[19] | 0x39).intern());
        intent.putExtra(decodeString(44, encodedData[19], encodedData[5]).intern(), true);
        // The boolean extra set to true lets a queue receiver tell a full dismissal from a
        // single-item advance.
        LocalBroadcastManager.getInstance(activity.getApplicationContext()).sendBroadcast(intent);
        Intent dialogTypeIntent = new Intent(decodeString(encodedData[0], -encodedData[21], encodedData[51]).intern());
        dialogTypeIntent.putExtra(decodeString(encodedData[0], -encodedData[21], encodedData[51]).intern(), VGDialogActivity.getDialogType(activity));
        VGDialogActivity.dispatchBroadcast(activity, activity.getApplicationContext(), dialogTypeIntent);
        // The timer runs on its own thread, so finishing the activity is posted to the activity's
        // main looper.
        new Handler(activity.getMainLooper()).post(new FinishDialogRunnable(this));
    }
    public static final byte[] encodedData = {
            9, 71, -84, 15, -22, -1, 3, 28, -38, 10, -13, -5, 5, 50, 24, -35, -54, -1, 3, 0, 10, -21, 9, 4, 0, -13, -2,
            -15, 87, -83, -6, 10, -13, -2, 9, -7, 5, 69, -86, 10, 1, 67, -67, -17, -2, 78, -67, -7, -16, 13, -15, 80,
            -23, 19, -85, 12, 0, -14, -1, 8, -17, 67, -4, -19, 9, -8, -1, 13, -6, 0, -13, -2, 8, -1, -4, -10, 10, -25,
            13, 1, -7, 6, -13, -5, 6, 9, 4, -22, 73, -53, -15, 8, -16, 1, 4, 3, 52, -74, 13, -16, 18, -19, 12, 52, -36,
            -4, 1, 7, -5, -5, 5, -28, 9, 10, -12, 11, 2, -21, -13, 11, 11, -16, 1, -1, -1, -7, 12
    };
    // Builds a string from the encoded table, each byte derived from the previous one.
    public static String decodeString(int lengthSeed, int charSeed, int indexSeed) {
        // The first byte is charSeed + 97. Each later byte is the previous one minus the table
        // byte minus 2, and the first byte read is data[indexSeed + 5].
        int current = charSeed + 97;
        int index = indexSeed + 4;
        byte[] data = encodedData;
        // Example: lengthSeed 7 gives 45 bytes. lengthSeed 52 or more makes the array empty or
        // negative and throws.
        int length = 52 - lengthSeed;
        byte[] out = new byte[length];
        int pos = 0;
        while (true) {
            int next = pos + 1;
            out[pos] = (byte) current;
            index++;
            if (next == length) {
                return new String(out, 0);
            }
            current = current - data[index] - 2;
            pos = next;
        }
    }
}
