package com.quamera.nofsdk.util;

/**
 * Session class to store sessionKey
 */
public final class SessionStore {
    /**
     * Both fields start empty and are shared across the process.
     */
    public static String sessionKey = "";
    public static String sessionValue = "";
}
