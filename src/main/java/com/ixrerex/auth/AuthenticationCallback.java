/*
 * Reports whether starting authentication succeeded, or failed with error details.
 */
package com.ixrerex.auth;

public interface AuthenticationCallback {

    void onAuthenticationInitiateSuccess();

    void onAuthenticationInitiateError(String errorCode, String errorMessage, boolean retryable);
}
