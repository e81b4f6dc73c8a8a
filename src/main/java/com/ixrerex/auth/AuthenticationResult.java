/*
 * Two possible outcomes of an authentication attempt: success or failure.
 */
package com.ixrerex.auth;

public enum AuthenticationResult {
    SUCCESS,
    FAILED
}
