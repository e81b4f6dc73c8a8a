package ixrerex.auth;

import com.ixrerex.auth.R;
import com.ixrerex.sdk.exception.IxrerexErrorCase;

/**
 * The errors that the Authentication SDK ends with.
 */
public enum AuthErrorReason implements IxrerexErrorCase {
    /**
     * Codes are fixed per constant, not taken from ordinal(), so reordering the constants keeps
     * their codes. A new constant needs an unused code.
     */
    GENERAL_NETWORK_ERROR(1, R.string.netverify_error_network, true),
    AUTH_FAILED(2, R.string.netverify_error_auth, false),
    DEVICE_IS_OFFLINE(3, R.string.netverify_error_offline, true),
    ENROLLMENT_INVALID(4, R.string.authentication_error_enrollment_invalid, false),
    CANCEL_TYPE_USER(5, R.string.netverify_error_cancelled, false),
    CERTIFICATE_ERROR(6, R.string.authentication_error_certificate, false),
    ALE_KEY_NOT_VALID(7, R.string.authentication_error_encryption, false),
    TRANSACTION_FINISHED(8, R.string.authentication_error_transaction_finished, false),
    /**
     * OCR_LOADING_FAILED and PROCESSING_FAILED share one message but differ in whether they can be
     * retried.
     */
    OCR_LOADING_FAILED(9, R.string.netverify_error_processing, false),
    PROCESSING_FAILED(10, R.string.netverify_error_processing, true);

    private final int code;
    private final int message;
    private final boolean retryable;

    AuthErrorReason(int code, int message, boolean retryable) {
        this.code = code;
        this.message = message;
        this.retryable = retryable;
    }

    @Override
    public char getDomain() {
        // Every reason in this enum reports domain 'A'.
        return 'A';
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
