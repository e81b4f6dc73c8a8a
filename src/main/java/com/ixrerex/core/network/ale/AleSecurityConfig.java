package com.ixrerex.core.network.ale;

/**
 * The application-level encryption (ALE) keys of the data centers and the folder its state is kept
 * in. The keys are not in this tree: they are blank.
 */
public final class AleSecurityConfig {

    public static final String ALE_KEY_ID_US = "";
    public static final String ALE_KEY_ID_EU = "";
    public static final String ALE_KEY_ID_SG = "";
    public static final String ALE_PUBLIC_KEY_US = "";
    public static final String ALE_PUBLIC_KEY_EU = "";
    public static final String ALE_PUBLIC_KEY_SG = "";

    private AleSecurityConfig() {
    }

    /**
     * The folder below the SDK's data folder that keeps the ALE state of a backend folder, or null
     * for the data folder itself.
     */
    public static String getFolder(String folderName) {
        // Null and empty both give null, so the state stays in the data folder itself; "abc" gives
        // "/ale_abc".
        return folderName == null || folderName.isEmpty() ? null : "/ale_" + folderName;
    }
}
