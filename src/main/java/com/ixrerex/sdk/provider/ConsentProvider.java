package com.ixrerex.sdk.provider;

/**
 * Whether the user must consent to the processing of biometric data, and where the terms are.
 */
public interface ConsentProvider {
    boolean isConsentRequired();

    String getConsentUrl();
}
