package com.ixrerex.core.environment;

import android.content.Context;

import java.io.File;

public final class Environment {

    private Environment() {
    }

    /**
     * Loads the native library of the ALE (application-level encryption) engine that the backend
     * calls are encrypted with.
     */
    public static void loadAleLib() {
        System.loadLibrary("alejwt");
    }

    /**
     * The private folder that the SDKs keep the files of a scan in.
     */
    public static File getDataDirectory(Context context) {
        File directory = new File(context.getFilesDir(), "ixrerex");
        if (!directory.exists()) {
            directory.mkdirs();
        }
        return directory;
    }
}
