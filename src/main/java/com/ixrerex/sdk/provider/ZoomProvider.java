package com.ixrerex.sdk.provider;

/**
 * The ZoOm licence and settings of a face scan.
 */
public interface ZoomProvider extends ConsentProvider {
    boolean hasZoomConfig();

    String getZoomKey();

    String getZoomToken();

    /**
     * ServerSettingsModel gives the UTF-8 bytes of its key text.
     */
    byte[] getZoomPublicKey();

    int getZoomMaxAttempts();
}
