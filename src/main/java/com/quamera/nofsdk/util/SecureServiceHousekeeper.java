/*
 * Runs CryptoUtil housekeeping as one housekeeping step, and logs and swallows the error when the
 * secure service provider is not initialized.
 */
package com.quamera.nofsdk.util;

import com.zalnovex.nets.hcesdk.exception.SecureServiceProviderNotInitializedException;

public class SecureServiceHousekeeper implements KeyReplenisher {
	
	@Override
	public void housekeep() {
		try{
			CryptoUtil.performHousekeeping();
		}catch (SecureServiceProviderNotInitializedException e){
			Logger.logException("com.quamera.nofsdk.o.r", e);
		}
	}
}
