package com.brirevio.dataeyesdk;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.VpnService;
import android.os.PowerManager;
import android.os.Process;
import android.provider.Settings;

/**
 * Starts and stops the SDK's VPN, asking the user's consent through DummyActivity first, and
 * keeps the VPN settings: the thresholds of the limit monitor, the Wi-Fi control flag, the push
 * topic and the key values given at start.
 */
class VpnController {

    private final Context context;

    VpnController(Context context) {
        // Only the application context is kept, so a controller built from an activity never holds
        // that activity.
        this.context = context.getApplicationContext();
    }

    /**
     * A single preferences file holds every VPN setting below, read and written through this
     * method.
     */
    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("dataeye_vpn", Context.MODE_PRIVATE);
    }

    /**
     * The rules of the app with that uid changed: the running VPN takes them in.
     */
    void setStatus(int uid) {
        // The uid does not narrow the update: the running VPN reloads its whole rule set.
        DataEyeVpnImpl.reload(context);
    }

    /**
     * A temporary change of the rules of the app with that uid: the running VPN takes it in.
     */
    void setMode(int uid) {
        // This reloads the same full rule set as setStatus, so a temporary change costs as much as
        // a lasting one.
        DataEyeVpnImpl.reload(context);
    }

    boolean isConnected() {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // No active network at all counts as not connected.
        return info != null && info.isConnected();
    }

    boolean isEnabled() {
        // False until setEnabled has been called at least once.
        return prefs(context).getBoolean("wifi_control", false);
    }

    void setEnabled(boolean enabled) {
        prefs(context).edit().putBoolean("wifi_control", enabled).apply();
    }

    /**
     * (Re)starts the VPN; without the user's consent yet, DummyActivity asks for it.
     */
    void reset() {
        // VpnService.prepare returns an intent while consent is missing, including when another
        // app's VPN holds it.
        if (!isVpnPrepared(context)) {
            Intent intent = new Intent(context, DummyActivity.class);
            // Needed because the application context is not an activity, and starting an activity
            // from it requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            DataEyeVpnImpl.startVpn(context);
        }
    }

    void stop() {
        DataEyeVpnImpl.stopVpn(context);
    }

    /** Interval of the upsell notification, ms. */
    static void saveNotifyTime(Context context, long time) {
        prefs(context).edit().putLong("notify_interval", time).apply();
    }

    /** Data left on a purchase at which the monitor warns, bytes. */
    static void saveDialogTime(Context context, long size) {
        prefs(context).edit().putLong("data_threshold", size).apply();
    }

    /** Time left on a purchase at which the monitor warns, ms. */
    static void saveVpnTime(Context context, long time) {
        prefs(context).edit().putLong("time_threshold", time).apply();
    }

    /** Time left on a purchase at which the monitor offers more data, ms. */
    static void saveStartTime(Context context, long time) {
        prefs(context).edit().putLong("extended_threshold", time).apply();
    }

    static void saveKeyValue(Context context, String key, String value) {
        // A null key is ignored. A key "plan" is stored as "key.plan", and a null value removes
        // it.
        if (key != null) {
            prefs(context).edit().putString("key." + key, value).apply();
        }
    }

    static String getTopicId(Context context) {
        return prefs(context).getString("topic_id", null);
    }

    static String getTopicName(Context context) {
        return prefs(context).getString("topic_name", null);
    }

    static boolean isVpnPrepared(Context context) {
        return VpnService.prepare(context) == null;
    }

    /**
     * Usage access granted to the app.
     */
    static boolean isUnlocked(Context context) {
        AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // Only MODE_ALLOWED counts. MODE_DEFAULT and MODE_IGNORED both read as not granted.
        return ops.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName())
                == AppOpsManager.MODE_ALLOWED;
    }

    static boolean isPowerSaveIgnored(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    /**
     * The app may draw over other apps.
     */
    static boolean isTopDisplayed(Context context) {
        return Settings.canDrawOverlays(context);
    }

    static void notifyVpnDeclined() {
        CallbackHub.onServiceCanceled();
    }
}
