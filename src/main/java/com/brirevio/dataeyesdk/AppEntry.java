package com.brirevio.dataeyesdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import java.util.Date;

/**
 * An installed app with its block state, which is kept in the SDK preferences by package name:
 * whether it is blocked, how often it was blocked and when last.
 */
class AppEntry {

    private final Context context;
    private final int uid;
    private final String name;
    private final String packageName;
    private final int type;

    AppEntry(Context context, ApplicationInfo info) {
        // Keeps the application context, so entries held in lists do not hold on to an activity.
        this.context = context.getApplicationContext();
        PackageManager pm = context.getPackageManager();
        this.uid = info.uid;
        this.packageName = info.packageName;
        CharSequence label = pm.getApplicationLabel(info);
        // Falls back to the package name when the app has no label.
        this.name = label != null ? label.toString() : info.packageName;
        // Type 1 for system apps, 0 for all others.
        this.type = (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0 ? 1 : 0;
    }

    static SharedPreferences prefs(Context context) {
        // One file for all entries; the keys are "blocked.", "count." and "last." followed by the
        // package name.
        return context.getSharedPreferences("dataeye_apps", Context.MODE_PRIVATE);
    }

    /**
     * The installed app of that package, or null.
     */
    static AppEntry find(Context context, String pkgName) {
        try {
            return new AppEntry(context, context.getPackageManager().getApplicationInfo(pkgName, 0));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    static Drawable loadIcon(Context context, String pkgName) {
        try {
            return context.getPackageManager().getApplicationIcon(pkgName);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Blocks the app's traffic: the running VPN takes the app in from its next rules.
     */
    void block() {
        SharedPreferences prefs = prefs(context);
        // The count grows by one on every call, also when the app was already blocked. commit
        // writes before the VPN is asked to rebuild.
        prefs.edit()
                .putBoolean("blocked." + packageName, true)
                .putLong("count." + packageName, prefs.getLong("count." + packageName, 0) + 1)
                .putLong("last." + packageName, System.currentTimeMillis())
                .commit();
        DataEyeVpnImpl.reload(context);
    }

    void unblock() {
        // Only the blocked flag goes; the count and the last time stay.
        prefs(context).edit().remove("blocked." + packageName).commit();
    }

    boolean isBlocked() {
        return prefs(context).getBoolean("blocked." + packageName, false);
    }

    long getBlockCount() {
        return prefs(context).getLong("count." + packageName, 0);
    }

    Date getLastBlock() {
        // An app never blocked gives time 0, the epoch.
        return new Date(prefs(context).getLong("last." + packageName, 0));
    }

    int getUid() {
        return uid;
    }

    String getName() {
        return name;
    }

    String getPackageName() {
        return packageName;
    }

    int getType() {
        return type;
    }
}
