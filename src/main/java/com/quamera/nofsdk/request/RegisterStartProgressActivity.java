package com.quamera.nofsdk.request;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ProgressBar;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Progress screen shown while a PIN debit runs its security scan and key request. It closes on
 * the local broadcast SCAN_COMPLETE.
 */
public class RegisterStartProgressActivity extends Activity {
    public static final String SCAN_COMPLETE = "com.quamera.nofsdk.request.SCAN_COMPLETE";

    /**
     * Any SCAN_COMPLETE broadcast closes the screen; the intent's extras are not read.
     */
    public final BroadcastReceiver scanCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new ProgressBar(this));
        // Local broadcast only, so only SCAN_COMPLETE sent within this app's process reaches the
        // receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(scanCompleteReceiver, new IntentFilter(SCAN_COMPLETE));
    }

    @Override
    public void onDestroy() {
        // Unregistered in onDestroy so a broadcast after the screen closes cannot reach a
        // destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(scanCompleteReceiver);
        super.onDestroy();
    }
}
