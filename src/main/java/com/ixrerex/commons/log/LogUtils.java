package com.ixrerex.commons.log;

import java.util.Locale;

/**
 * Names the log folder of an SDK session.
 */
public final class LogUtils {

    private static String sessionFolderName = "";

    private LogUtils() {
    }

    /**
     * Starts the log of a new session, named by its start time until the SDK names it.
     */
    public static void init() {
        sessionFolderName = String.format(Locale.ENGLISH, "SESSION_%d", System.currentTimeMillis());
    }

    public static void setSesssionLogFolderName(String name) {
        sessionFolderName = name;
    }

    public static String getSubFolder(String name) {
        return sessionFolderName + "/" + name;
    }
}
