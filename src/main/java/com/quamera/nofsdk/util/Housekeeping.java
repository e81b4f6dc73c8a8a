/*
 * Runs registered KeyReplenisher jobs on a background AsyncTask and then notifies every waiting
 * callback. Only one task runs at a time, and callbacks added while it runs are notified when it
 * ends. The job map and the callback list are both guarded by the class lock.
 */
package com.quamera.nofsdk.util;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Housekeeping {
	public interface HousekeepingCallback {
		public void onHousekeepingDone();
	}
	
	/**
	 * Registering a name again replaces its queued job, and jobs are removed as they are taken, so
	 * each registration runs once.
	 */
	public static Map<String, KeyReplenisher> housekeepers = new HashMap<String, KeyReplenisher>();
	synchronized public static void registerHousekeeper(String name, KeyReplenisher housekeeper) {
		housekeepers.put(name, housekeeper);
	}
	
	public static AsyncTask housekeepTask = null;
	private static final List<HousekeepingCallback> pendingCallbacks = new ArrayList<HousekeepingCallback>();
	synchronized public static void runHousekeeping(final HousekeepingCallback callback) {
		Logger.debug("com.quamera.nofsdk.o.p", "performHousekeep()");
		pendingCallbacks.add(callback);
		
		if (housekeepTask == null || housekeepTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
			housekeepTask = new AsyncTask() {
				@Override
				public Object doInBackground(Object... objects) {
					while (true) {
						KeyReplenisher replenisher;
						// The map is checked again on every pass, so jobs registered during a run
						// are picked up by that same run; housekeep itself runs outside the lock.
						synchronized (Housekeeping.class) {
							if (housekeepers.isEmpty()) {
								break;
							}
							String key = housekeepers.entrySet().iterator().next().getKey();
							replenisher = housekeepers.remove(key);
						}
						if (replenisher != null) {
							replenisher.housekeep();
						}
					}
					return null;
				}

				@Override
				public void onPostExecute(Object o) {
					List<HousekeepingCallback> done;
					synchronized (Housekeeping.class) {
						// The list is copied and cleared under the lock, then the callbacks are
						// called outside it, so a callback may start a new run without blocking.
						done = new ArrayList<HousekeepingCallback>(pendingCallbacks);
						pendingCallbacks.clear();
					}
					for (HousekeepingCallback pending : done) {
						pending.onHousekeepingDone();
					}
				}
			}.execute();
		}
	}
}
