package com.quamera.nofsdk.util;

import android.os.AsyncTask;

import java.util.HashMap;
import java.util.Map;

public class Housekeeping {
	public interface HousekeepingCallback {
		public void onHousekeepingDone();
	}
	
	/**
	 * Steps are removed as they run, so each must be registered again to run in a later round. A
	 * name registered twice keeps only the last step.
	 */
	public static Map<String, KeyReplenisher> housekeepers = new HashMap<String, KeyReplenisher>();
	synchronized public static void registerHousekeeper(String name, KeyReplenisher housekeeper) {
		housekeepers.put(name, housekeeper);
	}
	
	public static AsyncTask housekeepTask = null;
	synchronized public static void runHousekeeping(final HousekeepingCallback callback) {
		Logger.debug("com.quamera.nofsdk.o.p", "performHousekeep()");
		
		// A call made while a task is pending or running starts nothing, and its callback is never
		// invoked.
		if (housekeepTask == null || housekeepTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
			housekeepTask = new AsyncTask() {
				@Override
				public Object doInBackground(Object... objects) {
					while (!housekeepers.isEmpty()) {
						String key = housekeepers.entrySet().iterator().next().getKey();
						KeyReplenisher replenisher = housekeepers.remove(key);
						if (replenisher != null) {
							replenisher.housekeep();
						}
					}
					return null;
				}

				@Override
				public void onPostExecute(Object o) {
					callback.onHousekeepingDone();
				}
			}.execute();
		}
	}
}
