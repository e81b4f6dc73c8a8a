package com.quamera.nofsdk.util;

/**
 * Registered with Housekeeping; each registration runs once, in the background.
 */
public interface KeyReplenisher {
	
	/**
	 * Runs this housekeeping step.
	 */
	public void housekeep();

}
