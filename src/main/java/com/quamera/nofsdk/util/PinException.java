/*
 * Message-only checked exception that PinBlock throws for a rejected PIN.
 */
package com.quamera.nofsdk.util;

public class PinException extends Exception {
	public static final long serialVersionUID = -2740153767582114766L;
	public PinException (String message) {
		super(message);
	}
}
