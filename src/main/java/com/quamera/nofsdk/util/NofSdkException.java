/*
 * Checked exception for SDK failures that carries only a message.
 */
package com.quamera.nofsdk.util;

public class NofSdkException extends Exception {

	public static final long serialVersionUID = -2740153767582114766L;
	
	public NofSdkException (String message) {
		super(message);
	}
	

}
