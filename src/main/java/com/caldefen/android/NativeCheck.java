package com.caldefen.android;

import android.content.Context;
import android.system.Os;
import android.system.OsConstants;

import com.caldefen.android.internal.vguard.engine.NativeThreatsChecker;

import java.util.ArrayList;
import java.util.List;

/**
 * Looks for the files that the threat config lists for native checks through the OS itself,
 * below any Java-level hook on File. Each file found is reported under the definition of that
 * entry.
 */
public final class NativeCheck implements ThreatChecker {
    public final Context context;
    public final ThreatConfig config;
    public final NativeThreatsChecker checker;

    public NativeCheck(Context context, ThreatConfig config, NativeThreatsChecker checker) {
        this.context = context;
        this.config = config;
        this.checker = checker;
    }

    @Override
    public final List check() {
        List threats = new ArrayList();
        // A missing config or entry list gives no threats, never null.
        if (config == null || config.thirdEntries == null) {
            return threats;
        }
        for (String path : config.thirdEntries) {
            try {
                // Os.access throws ErrnoException for a missing file, so the catch below is the
                // normal "absent" path.
                if (path != null && Os.access(path, OsConstants.F_OK)) {
                    threats.add(ThreatInfo.fromJson(path));
                }
            } catch (Exception e) {
                // not reachable: not present
            }
        }
        return threats;
    }
}
