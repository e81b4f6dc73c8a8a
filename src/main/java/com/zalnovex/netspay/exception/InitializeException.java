/*
 * Checked exception for initialization failures that logs itself under "Initialization" when
 * constructed.
 */
package com.zalnovex.netspay.exception;

import com.quamera.nofsdk.util.Logger;

public class InitializeException extends Exception {
	public InitializeException(String detailMessage) {
		super(detailMessage);
		Logger.logException("Initialization", this);
	}
}
