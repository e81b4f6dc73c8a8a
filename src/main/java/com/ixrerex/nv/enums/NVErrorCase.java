package com.ixrerex.nv.enums;

import com.ixrerex.nv.R;
import com.ixrerex.sdk.exception.IxrerexErrorCase;

/**
 * The errors that the Netverify SDK ends a scan with.
 */
public enum NVErrorCase implements IxrerexErrorCase {
    /**
     * Codes skip 6 to 8. Together with the domain 'N' they identify an error, so existing numbers
     * should keep their meaning.
     */
    GENERAL_NETWORK_ERROR(1, R.string.netverify_error_network, true),
    /**
     * Not retryable: a repeated call would get the same rejection, unlike network or offline
     * errors.
     */
    AUTH_FAILED(2, R.string.netverify_error_auth, false),
    DEVICE_IS_OFFLINE(3, R.string.netverify_error_offline, true),
    SCAN_INVALID(4, R.string.netverify_error_scan_invalid, false),
    CANCEL_TYPE_USER(5, R.string.netverify_error_cancelled, false),
    OCR_LOADING_FAILED(9, R.string.netverify_error_processing, false);

    private final int code;
    private final int message;
    private final boolean retryable;

    NVErrorCase(int code, int message, boolean retryable) {
        this.code = code;
        this.message = message;
        this.retryable = retryable;
    }

    @Override
    public char getDomain() {
        return 'N';
    }

    @Override
    public int getCode() {
        return code;
    }

    @Override
    public int getMessage() {
        return message;
    }

    @Override
    public boolean isRetryable() {
        return retryable;
    }
}
