/*
 * Trims the stored transaction history as one housekeeping step. It keeps the number of entries
 * set by MAX_TRANS_LOG_TO_KEEP in the HCESDK_CONFIG preferences, or 10 when that key is unset.
 */
package com.quamera.nofsdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalnovex.nets.hcesdk.orm.DB;

public class TransactionHousekeeper implements KeyReplenisher {
	@Override
	public void housekeep() {
		try {
			SharedPreferences hceConfig = NofSdk.instance.configuration.context.getSharedPreferences(
					"HCESDK_CONFIG", Context.MODE_PRIVATE);
			int numLog = hceConfig.getInt("MAX_TRANS_LOG_TO_KEEP", 10);

			DB.getInstance().truncateTransactionTable(numLog);
		} catch ( Exception dbe) {
			// Any failure, including a missing SDK instance or context, is only logged.
			Logger.error("com.quamera.nofsdk.o.o", "Exception in executing the truncated trans history " + dbe.getMessage());
		}
	}
}
