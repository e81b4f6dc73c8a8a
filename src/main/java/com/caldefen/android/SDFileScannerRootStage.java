package com.caldefen.android;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reports folders that the known root tools (RootDetector's package list) leave at the root of
 * shared storage.
 */
public final class SDFileScannerRootStage implements ThreatChecker {
    public final Context context;

    public SDFileScannerRootStage(Context context) {
        this.context = context;
    }

    @Override
    public final List check() {
        List threats = new ArrayList();
        // listFiles returns null when the directory cannot be read, which gives no threats.
        File[] entries = Environment.getExternalStorageDirectory().listFiles();
        if (entries == null) {
            return threats;
        }
        List<String> known = Arrays.asList(RootDetector.suspiciousPaths);
        for (File entry : entries) {
            // Only top-level names are compared, exactly and with matching case.
            if (known.contains(entry.getName())) {
                threats.add(ThreatInfo.fromJson(entry.getName()));
            }
        }
        return threats;
    }
}
