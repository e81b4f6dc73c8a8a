/*
 * Schedules a repeating wake-up broadcast back to this receiver class and keeps the repeat
 * interval, in seconds, for getCurrentInterval; initialize only logs.
 */
package com.quamera.nofsdk.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.zalnovex.netspay.api.AlarmReceiver;
import com.quamera.nofsdk.util.Logger;

import java.util.Calendar;

/**
 * Receiver that will be invoked whenever there is a timer alarm trigger fired.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class NofAlarmReceiver extends AlarmReceiver {
    public static final String LOGTAG = NofAlarmReceiver.class.getName();
    // Repeat interval in seconds from the last setupAlarm call; it stays 0 until then.
    public int interval;

    /**
     * Default Constructor
     */
    public NofAlarmReceiver() {
        super();
    }

    @Override
    public int getCurrentInterval() {
        return interval;
    }

    @Override
    public void initialize(final Context context) {
        Logger.debug(LOGTAG, "initialize context for NOF Alarm Receiver >> App onCreate should have been called with NOFService init by default");
    }
    
    @Override
    public void setupAlarm(final Context context, final int interval) {
        Logger.debug(LOGTAG, "Setting up alarm...");
        this.interval = interval;
        
        Calendar calendar = Calendar.getInstance();
        // The first firing is five seconds from now, in wall-clock time.
        calendar.add(Calendar.SECOND, 5);

        Intent intent = new Intent(context, NofAlarmReceiver.class);
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

        // Request code 123 with FLAG_CANCEL_CURRENT cancels any earlier matching pending broadcast
        // before making a new one; Android 12 (S) and later require a mutability flag, hence
        // FLAG_IMMUTABLE.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 123, intent,
                android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S ? PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE
                        : PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (am != null) {
            // Seconds become milliseconds: an interval of 60 repeats every 60000 ms after the
            // first firing, and RTC_WAKEUP wakes the device each time.
            am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), interval * 1000, pendingIntent);
        }
    }
}
