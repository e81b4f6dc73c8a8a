/*
 * Runs an application login through the task manager as one housekeeping step and records the
 * current time as the last login housekeeping.
 */
package com.quamera.nofsdk.util;

import com.zalnovex.nets.hcesdk.callback.StatusCallback;
import com.zalnovex.netspay.api.HCEConfiguration;
import com.zalnovex.netspay.task.TaskManager;

public class AppLoginHousekeeper implements KeyReplenisher {
	@Override
	public void housekeep() {
		TaskManager.getInstance().applicationLogin(new StatusCallback() {
			@Override
			public void success(Object o) {
				HCEConfiguration.setLastApplicationLoginHouseKeeping(System.currentTimeMillis());
			}
			
			@Override
			public void failure(Object o) {
				// The failure path stamps the time too, so a failed login still counts as done.
				HCEConfiguration.setLastApplicationLoginHouseKeeping(System.currentTimeMillis());
			}
		});
	}
}
