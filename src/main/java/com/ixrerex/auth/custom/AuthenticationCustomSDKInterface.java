package com.ixrerex.auth.custom;

import com.ixrerex.auth.AuthenticationResult;

/**
 * The callback class providing methods related to the whole workflow.
 */
public interface AuthenticationCustomSDKInterface {

    /**
     * Invoked when the workflow is aborted or an unexpected error occurs.
     *
     * @param errorCode         The error code
     * @param localizedError    Human readable error message
     * @param retry             You can call {@link AuthenticationCustomSDKController#retry()} if true
     * @param transactionReference The internal reference for this transaction.
     */
    void onAuthenticationError(String errorCode, String localizedError, boolean retry, String transactionReference);

    /**
     * Invoked when the workflow is successfully completed.
     *
     * @param authenticationResult Contains any returned information.
     * @param transactionReference The internal reference for this transaction.
     */
    void onAuthenticationFinished(AuthenticationResult authenticationResult, String transactionReference);

    /**
     * Invoked when the user is required to consent to the data processing.
     *
     * @param consentUrl URL to the consent document.
     */
    void onAuthenticationUserConsentRequried(final String consentUrl);
}
