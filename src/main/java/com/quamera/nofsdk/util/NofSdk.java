package com.quamera.nofsdk.util;

/**
 * The SDK instance whose configuration the housekeepers read.
 */
public class NofSdk {
    /**
     * There is one static instance per process; it is null until assigned.
     */
    public static NofSdk instance;
    public TokenConfig configuration;

    public NofSdk(TokenConfig configuration) {
        this.configuration = configuration;
    }
}
