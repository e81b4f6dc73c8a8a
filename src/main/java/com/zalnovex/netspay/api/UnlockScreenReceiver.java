package com.zalnovex.netspay.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Date;

/**
 * Device unlock as cardholder verification: when the user unlocks the device while the listener set
 * up by MAPService is active, the verification time is recorded and the given activity is brought up.
 */
public class UnlockScreenReceiver extends BroadcastReceiver {

    public Class<?> activityClass;

    public void setActivityClass(Class<?> activityClass) {
        this.activityClass = activityClass;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only ACTION_USER_PRESENT counts; screen-on alone does not mean the lock was passed.
        if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
            // This is recorded before the activity check, so the time is set even with no activity
            // class.
            HCEConfiguration.lastCDCVMVerification = new Date();
            if (activityClass != null) {
                Intent start = new Intent(context, activityClass);
                // NEW_TASK is required when starting from a receiver context. SINGLE_TOP reuses
                // the activity if it is already on top.
                start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(start);
            }
        }
    }
}
