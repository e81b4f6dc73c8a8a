package com.caldefen.android.vguard;

/**
 * What an over-the-air check asks the server for.
 */
public enum OTAUpdateCheck {
    /**
     * The name appears in the OTA log line, so renaming a constant changes the logs.
     */
    NOTIFICATION,
    VERSION_CHECK,
    IOC_LIST
}
