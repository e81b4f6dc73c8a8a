package com.ixrerex.sdk.exception;

import android.content.Context;

import java.util.Locale;

/**
 * An error of an SDK with its case, the call it happened in and a detail code (e.g. the HTTP status).
 */
public class IxrerexError extends Exception {

    private final IxrerexErrorCase errorCase;
    private final int callName;
    private final int detail;

    public IxrerexError(IxrerexErrorCase errorCase) {
        // Call number and detail 0: a case with domain 'N' and code 2 gives "N200000".
        this(errorCase, 0, 0);
    }

    public IxrerexError(IxrerexErrorCase errorCase, int callName, int detail) {
        // The exception message is the case's toString.
        super(errorCase.toString());
        this.errorCase = errorCase;
        this.callName = callName;
        this.detail = detail;
    }

    public IxrerexErrorCase getErrorCase() {
        return errorCase;
    }

    /**
     * The code given to the caller: domain letter, case code, call number and a four-digit detail,
     * e.g. "N210401" for call 1 refused with 401.
     */
    public String getErrorCode() {
        // Only the detail is padded; case code and call number take as many digits as they have,
        // and a detail over 9999 is not cut.
        return String.format(Locale.ENGLISH, "%c%d%d%04d", errorCase.getDomain(), errorCase.getCode(), callName, detail);
    }

    public String getLocalizedError(Context context) {
        return context.getString(errorCase.getMessage());
    }

    public boolean isRetryable() {
        return errorCase.isRetryable();
    }
}
