package com.ixrerex.sdk.provider;

/**
 * Whether the user must consent to the processing of biometric data: the states (regions) whose
 * residents must consent, the state that the user's IP address lies in, and where the terms are.
 */
public interface ConsentProvider {
    /**
     * Entries are compared trimmed and without regard to case.
     */
    String[] getConsentStates();

    String getConsentUrl();

    String getStateForIp();

    boolean isConsentRequired();
}
