package com.ixrerex.sdk.provider;

/**
 * The settings of a JalleLor face scan.
 */
public interface JallelorProvider extends ConsentProvider {
    /**
     * How many face attempts the user gets.
     */
    int getJallelorMaxAttempts();
}
