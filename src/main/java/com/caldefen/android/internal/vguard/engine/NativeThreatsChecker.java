package com.caldefen.android.internal.vguard.engine;

import android.content.Context;

/**
 * The checks that the secure OS library of the device makes natively: SUID/SGID binaries, the
 * listening ports, and the dexopt output of the APK.
 */
public class NativeThreatsChecker {
    public NativeThreatsChecker() {
    }

    /**
     * Native methods: their library must be loaded before any call, or the JVM throws
     * UnsatisfiedLinkError.
     */
    public native int dexOptFunction(String apkPath, String outputPath);

    public native String[] findSuidSgidFiles();

    public native String listPortUsing(Context context);
}
