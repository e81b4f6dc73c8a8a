/*
 * A dialog-styled activity. It reads a title, message, button text, dialog type and mode from its
 * launch extras and builds its layout in code. A click sends local broadcasts through
 * LocalBroadcastManager and then finishes this activity or closes the whole task. Some modes
 * schedule a DialogDismissTask after five seconds, and that timer is cancelled on click or
 * destroy. Intent actions, extra keys and the system service name are built by decodeString from
 * the byte table.
 */
package com.caldefen.android.vguard;

import android.app.Activity;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldefen.android.AppConfig;
import com.caldefen.android.DialogDismissTask;

import java.util.Timer;

public class VGDialogActivity extends Activity implements View.OnClickListener {
    public static int salt = 109;
    public static final byte[] encodedData = {48, 15, 46, 124, -6, 16, 2, -16, 8, 0, -41, -24, -41, 53, 1, 2, -3, 1, -24, 19, 21,
            -2, 22, 1, -3, -28, 38, -10, 13, -9, 13, -6, -5, -41, -24, 4, 19, 3, -18, 13, -29, 36, -9, 3, 4, -9, 3, 4,
            19, -9, 8, 1, -13, 6, 0, 13, 2, -8, 1, 4, 10, -10, 25, -13, -1, 7, -6, 13, 5, -6, 36, -9, 3, -41, -24, 1,
            -41, 43, -1, -4, 10, -47, -24, 47, 22, 15, 9, -18, 13, 2, 15, -87, 83, 6, -10, 13, 2, -9, 7, -5, -69, 86,
            -10, -1, -67, 35, 49, 2, -64, 38, -10, 13, -82, 54, 23, 6, -6, 15, -9, -4, 22, -73, 53, 15, -8, 16, -1, -4,
            -3, -52, 74, -13, 16, -18, 19, -12, -52, 26, 37, 7, -3, 12, -9, -9, 13, -6, -5, 7, -11, 19, -14, 7, -1, 1,
            19, -7, -5, 15, -41, 53, 1, 2, -3, 1, -24, 19, 21, -2, -56, -24, -9, -4, 22, -73, 53, 15, -8, 16, -1, -4,
            -3, -52, 74, -13, 16, -18, 19, -12, -52, 36, 4, -1, -7, 5, 5, -5, 28, -9, -10, 12, -11, -2, 21, 13, -11,
            -11, 16, -1, 1, 1, 7, -12, -6, 16, 2, -16, 8, 0};
    /**
     * Chooses the click behaviour. Type 1 finishes only this activity, types 2, 3, 5 and 6 close
     * everything, and other values do nothing.
     */
    public int dialogType;
    /**
     * Modes 2, 3 and 5 start the five-second auto-dismiss timer in onCreate.
     */
    public int mode;
    public Timer timer;
    /**
     * These defaults are replaced when extras exist; Bundle.getString gives null for a missing
     * key.
     */
    public String title = "";
    public String message = "";
    public String buttonText = "";
    public final String tag = VGDialogActivity.class.getSimpleName();

    public static String getTag(VGDialogActivity activity) {
        return activity.tag;
    }

    public static int getDialogType(VGDialogActivity activity) {
        return activity.dialogType;
    }

    public static void finishAll(VGDialogActivity activity) {
        activity.closeAll();
    }

    @Override
    public void onClick(View view) {
        byte b = encodedData[20];
        // This first broadcast, with a false boolean extra, is sent on every click whatever the
        // dialog type.
        Intent intent = new Intent(decodeString(b, b - 1, 165));
        intent.putExtra(decodeString(encodedData[20], encodedData[35], encodedData[35] | 186), false);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        int keyLength = encodedData[9] | 39;
        // The same decodeString arguments build both the action and the extra key, so the two are
        // the same string.
        Intent dialogTypeIntent = new Intent(decodeString(encodedData[9], keyLength, keyLength + 3));
        dialogTypeIntent.putExtra(decodeString(encodedData[9], keyLength, keyLength + 3), dialogType);
        switch (dialogType) {
            case 1:
                // The type broadcast is skipped when the button text is null or equals
                // AppConfig.fileNamePrefix, ignoring case.
                if (!(buttonText == null || buttonText.equalsIgnoreCase(AppConfig.fileNamePrefix))) {
                    LocalBroadcastManager.getInstance(this).sendBroadcast(dialogTypeIntent);
                }
                finish();
                return;
            case 2:
            case 3:
            case 5:
            case 6:
                break;
            // Unknown types leave the dialog open after the first broadcast.
            default:
                return;
        }
        if (!(buttonText == null || buttonText.equalsIgnoreCase(AppConfig.fileNamePrefix))) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(dialogTypeIntent);
        }
        // Cancelling first stops DialogDismissTask from firing after the close starts.
        if (timer != null) {
            timer.cancel();
        }
        b = encodedData[65];
        decodeString(b, b | 24, 137);
        closeAll();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The dialog stays up when the user touches outside it.
        setFinishOnTouchOutside(false);
        Bundle extras = getIntent().getExtras();
        // With no extras, every field keeps its default, and with empty strings no layout is set
        // below.
        if (extras != null) {
            byte b = encodedData[6];
            title = extras.getString(decodeString(b, encodedData[14], -encodedData[100]));
            b = encodedData[86];
            message = extras.getString(decodeString(b, encodedData[37], encodedData[9]));
            b = encodedData[86];
            buttonText = extras.getString(decodeString(b, encodedData[65], 200));
            b = encodedData[86];
            byte b2 = encodedData[9];
            this.dialogType = extras.getInt(decodeString(b, b2, b2 | 168));
            byte b3 = encodedData[20];
            this.mode = extras.getInt(decodeString(b3, encodedData[53], 177));
        }
        // Debug logging; the built messages are discarded.
        byte b = encodedData[6];
        byte b1 = encodedData[37];
        new StringBuilder().append(decodeString(b, b1, b1 | 180)).append(title);
        new StringBuilder().append(decodeString(encodedData[86], encodedData[68], 208)).append(this.message);
        b = encodedData[86];
        new StringBuilder().append(decodeString(b, b, encodedData[113])).append(buttonText);
        int negated = -encodedData[10];
        b = encodedData[6];
        new StringBuilder().append(decodeString(negated, b, b | 140)).append(dialogType);
        switch (mode) {
            case 2:
            case 3:
            case 5:
                this.timer = new Timer(decodeString(encodedData[138], encodedData[53], encodedData[53] | 97));
                // One delay of 5000 ms on a named timer thread; onClick and onDestroy cancel it.
                this.timer.schedule(new DialogDismissTask(this), 5000);
                break;
        }
        // The layout is built only when both message and button text are non-empty; otherwise the
        // activity shows no content view. The title may be empty.
        if (!(TextUtils.isEmpty(message) || TextUtils.isEmpty(buttonText))) {
            LinearLayout linearLayout = new LinearLayout(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            linearLayout.setGravity(Gravity.END);
            linearLayout.setPadding(30, 30, 30, 20);
            linearLayout.setLayoutParams(layoutParams);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            TextView textView = new TextView(this);
            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.START;
            textView.setLayoutParams(layoutParams);
            textView.setText(title);
            textView.setTextSize(14.0f);
            textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
            linearLayout.addView(textView);
            textView = new TextView(this);
            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.START;
            textView.setLayoutParams(layoutParams);
            textView.setText(message);
            linearLayout.addView(textView);
            // The variable is reused for a Button, which extends TextView, so the same setters
            // apply.
            textView = new Button(this);
            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(10, 50, 20, 10);
            textView.setLayoutParams(layoutParams);
            textView.setText(buttonText);
            textView.setTextSize(16.0f);
            textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
            textView.setPadding(20, 20, 20, 20);
            textView.setOnClickListener(this);
            linearLayout.addView(textView);
            setContentView(linearLayout);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a pending dismiss task from running against a destroyed activity.
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        // Key code 4 is KEYCODE_BACK. Returning false without calling super skips the Activity's
        // default back handling.
        if (i == 4) {
            return false;
        }
        return super.onKeyDown(i, keyEvent);
    }

    public static void dispatchBroadcast(VGDialogActivity activity, Context context, Intent intent) {
        // The activity argument is not read; the shared manager is looked up from the context.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private void closeAll() {
        // Result 0 is Activity.RESULT_CANCELED for whichever activity started this one.
        setResult(0);
        Intent intent = new Intent(decodeString(encodedData[9], encodedData[22], encodedData[22] | 72));
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        if (Build.VERSION.SDK_INT >= 21) {
            ((JobScheduler) getApplicationContext().getSystemService(decodeString(encodedData[141], encodedData[8], salt & 467))).cancelAll();
        }
        try {
            // Finishes this activity and those below it in the task that share its affinity.
            // Exceptions are caught so the close does not crash.
            finishAffinity();
        } catch (Exception e) {
            e.getMessage();
        }
    }

    // Decodes an obfuscated string from the byte table.
    public static String decodeString(int i, int i2, int i3) {
        // The output has i2 + 4 bytes. The first byte is 118 - i, and the index is advanced before
        // each read, so the first entry read is at 212 - i3. Each later byte adds that entry minus
        // 2.
        byte[] obj = new byte[i2 + 4];
        int i7 = 118 - i;
        int i5 = 211 - i3;
        int i6 = 0;
        while (true) {
            i5++;
            obj[i6] = (byte) i7;
            if (i6 == obj.length - 1) {
                return new String(obj, 0).intern();
            }
            i7 = i7 + encodedData[i5] - 2;
            i6++;
        }
    }
}
