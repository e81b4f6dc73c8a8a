/*
 * Schedules a repeating wake-up alarm that broadcasts back to the concrete subclass, and on each
 * broadcast asks the Netspay service to run housekeeping. Subclasses supply initialize, which
 * onReceive calls before looking up the service singleton. setupAlarm records the interval that
 * getCurrentInterval returns. Exceptions are logged rather than rethrown.
 */
package com.zalnovex.netspay.api;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.zalnovex.nets.hcesdk.exception.ServiceNotInitializedException;
import com.quamera.nofsdk.util.HceManager;
import com.quamera.nofsdk.util.Logger;

import java.io.Serializable;
import java.util.Calendar;

abstract public class AlarmReceiver extends BroadcastReceiver implements
        Serializable {

	public int interval;
	public final static String LOGTAG = AlarmReceiver.class.getCanonicalName();

	abstract public void initialize(Context context);

	@Override
	public void onReceive(Context context, Intent intent) {

		initialize(context);
		try {
			if (NetspayService.getInstance() != null) {
				Logger.debug(LOGTAG,"calling housekeeping");

				// The listener's completion callback is empty, so nothing here waits on or reacts
				// to the end of housekeeping.
				NetspayService.getInstance().getHceApiService().performHousekeep(new HceManager.HousekeepListener() {
					@Override
					public void onHousekeepComplete() {

					}
				});
				
			} else {
				Logger.error(LOGTAG, "NetspayService is null!");
			}
		} catch (ServiceNotInitializedException e) {
			Logger.logException(LOGTAG, e);
		} catch (Exception e) {
			Logger.logException(LOGTAG, e);
		}

	}

	// set alarm manager with entered timer by converting into milliseconds
	public void setupAlarm(Context context, int seconds) {
		Logger.debug(LOGTAG, "Setting up alarm...");
		this.interval = seconds;
		Calendar cal = Calendar.getInstance();
		// after 5 seconds
		cal.add(Calendar.SECOND, 5);

        // FLAG_CANCEL_CURRENT replaces any pending intent for the same class and request code, so
        // calling setupAlarm again resets the schedule; Android 12 and later also require a
        // mutability flag.
        int pendingIntentFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_CANCEL_CURRENT;

        // getClass() targets the runtime subclass, so the alarm is delivered to that receiver.
        Intent intent = new Intent(context, getClass());
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context, 123, intent, pendingIntentFlags);
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// The first alarm fires 5 seconds from now. The multiplication is done in long, so a
		// 3600-second interval becomes 3,600,000 ms without int overflow.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), seconds * 1000L, pendingIntent);
	}

	public int getCurrentInterval() {
		return this.interval;
	}
	

}
