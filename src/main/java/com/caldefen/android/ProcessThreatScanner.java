package com.caldefen.android;

import android.app.ActivityManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reports running processes of the known root tools (RootDetector's package list).
 */
public final class ProcessThreatScanner implements ThreatChecker {
    public final Context context;

    public ProcessThreatScanner(Context context) {
        this.context = context;
    }

    @Override
    public final List check() {
        List threats = new ArrayList();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing service or a null list gives no threats.
        List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
        if (processes == null) {
            return threats;
        }
        List<String> known = Arrays.asList(RootDetector.suspiciousPaths);
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // A process counts only if its name exactly equals an entry in the list.
            if (known.contains(process.processName)) {
                threats.add(ThreatInfo.fromJson(process.processName));
            }
        }
        return threats;
    }
}
