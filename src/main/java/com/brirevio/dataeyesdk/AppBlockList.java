package com.brirevio.dataeyesdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The apps installed on the device, with their block state.
 */
class AppBlockList {

    private final Context context;

    AppBlockList(Context context) {
        this.context = context;
    }

    /**
     * Builds one entry per installed package on every call; the block state comes from the
     * preferences, not from this list.
     */
    List<AppEntry> getAllApps() {
        List<AppEntry> apps = new ArrayList<>();
        for (ApplicationInfo info : context.getPackageManager().getInstalledApplications(0)) {
            apps.add(new AppEntry(context, info));
        }
        return apps;
    }

    /**
     * Several packages can share one uid; the first one listed wins. Null when no installed app
     * has the uid.
     */
    AppEntry getAppByUid(int uid) {
        for (AppEntry app : getAllApps()) {
            if (app.getUid() == uid) return app;
        }
        return null;
    }

    List<AppEntry> getBlockedApps() {
        List<AppEntry> apps = new ArrayList<>();
        for (AppEntry app : getAllApps()) {
            if (app.isBlocked()) apps.add(app);
        }
        return apps;
    }

    /**
     * How often the apps of that uid were blocked.
     */
    long getBlockCount(int uid) {
        // Sums over every package with the uid, so apps sharing a uid count together.
        long count = 0;
        for (AppEntry app : getAllApps()) {
            if (app.getUid() == uid) count += app.getBlockCount();
        }
        return count;
    }
}
