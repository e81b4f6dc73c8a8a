package com.zalnovex.netspay.exception;

import com.quamera.nofsdk.util.SdkLog;

public class InitializeException extends Exception {
	public InitializeException(String detailMessage) {
		super(detailMessage);
		SdkLog.logException("Initialization", this);
	}
}
