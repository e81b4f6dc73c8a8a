/*
 * Single-method listener notified once authentication has been deallocated.
 */
package com.ixrerex.auth;

public interface AuthenticationDeallocationCallback {

    void onAuthenticationDeallocated();
}
