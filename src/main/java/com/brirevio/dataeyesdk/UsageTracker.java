package com.brirevio.dataeyesdk;

import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.brirevio.vpn.TrafficEntry;
import com.brirevio.vpn.util.NativeAPI;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts each uid's traffic from the system's network statistics. Every read takes a sample: the
 * bytes since the last sample go to the network that is active now (Wi-Fi or mobile) and to the
 * uid's time series. What earlier processes counted is kept in preferences and read as the
 * secondary usage, since the counters of this process start from the first sample.
 */
class UsageTracker {

    private final Context context;
    private final SharedPreferences prefs;
    private final Map<Integer, long[]> last = new HashMap<>();
    private final Map<Integer, UidUsage> usage = new HashMap<>();
    private final Map<Integer, UidUsage> previous = new HashMap<>();
    private final Map<Integer, UsageSeries> series = new HashMap<>();

    UsageTracker(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("dataeye_usage", Context.MODE_PRIVATE);
        for (String key : prefs.getAll().keySet()) {
            int uid = Integer.parseInt(key.substring(0, key.indexOf('.')));
            if (!previous.containsKey(uid)) {
                UidUsage old = new UidUsage();
                old.wifiRx = prefs.getLong(uid + ".wifiRx", 0);
                old.wifiTx = prefs.getLong(uid + ".wifiTx", 0);
                old.mobileRx = prefs.getLong(uid + ".mobileRx", 0);
                old.mobileTx = prefs.getLong(uid + ".mobileTx", 0);
                old.available = true;
                previous.put(uid, old);
            }
        }
        sample();
    }

    private boolean onWifi() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    synchronized void sample() {
        boolean wifi = onWifi();
        long now = System.currentTimeMillis();
        SharedPreferences.Editor editor = prefs.edit();
        for (AppEntry app : ((AppBlockList) ModuleRegistry.get(context).getModule(1)).getAllApps()) {
            int uid = app.getUid();
            long[] bytes = uidBytes(uid);
            if (bytes == null) continue;
            long rx = bytes[0];
            long tx = bytes[1];
            long[] before = last.put(uid, new long[]{rx, tx});
            UidUsage counters = usage.get(uid);
            if (counters == null) {
                counters = new UidUsage();
                counters.available = true;
                usage.put(uid, counters);
            }
            if (before == null) continue;
            long drx = Math.max(0, rx - before[0]);
            long dtx = Math.max(0, tx - before[1]);
            if (drx + dtx == 0) continue;
            if (wifi) {
                counters.wifiRx += drx;
                counters.wifiTx += dtx;
            } else {
                counters.mobileRx += drx;
                counters.mobileTx += dtx;
            }
            getOrCreateSeries(uid).add(wifi ? 1 : 2, drx + dtx, now);
            UidUsage old = previous.containsKey(uid) ? previous.get(uid) : new UidUsage();
            editor.putLong(uid + ".wifiRx", old.wifiRx + counters.wifiRx)
                    .putLong(uid + ".wifiTx", old.wifiTx + counters.wifiTx)
                    .putLong(uid + ".mobileRx", old.mobileRx + counters.mobileRx)
                    .putLong(uid + ".mobileTx", old.mobileTx + counters.mobileTx);
        }
        editor.apply();
    }

    /**
     * The uid's bytes received and sent over Wi-Fi and mobile networks, from the system's network
     * statistics (other apps' counters need usage access); null without that access.
     */
    private long[] uidBytes(int uid) {
        NetworkStatsManager manager = (NetworkStatsManager) context.getSystemService(Context.NETWORK_STATS_SERVICE);
        NetworkStats.Bucket bucket = new NetworkStats.Bucket();
        long[] bytes = new long[2];
        try {
            for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
                NetworkStats stats = manager.queryDetailsForUid(type, null, 0, System.currentTimeMillis(), uid);
                while (stats.getNextBucket(bucket)) {
                    bytes[0] += bucket.getRxBytes();
                    bytes[1] += bucket.getTxBytes();
                }
                stats.close();
            }
        } catch (Exception e) {
            return null;
        }
        return bytes;
    }

    private UsageSeries getOrCreateSeries(int uid) {
        UsageSeries s = series.get(uid);
        if (s == null) {
            s = new UsageSeries();
            series.put(uid, s);
        }
        return s;
    }

    /**
     * The uid's bytes since this process began counting, with what the running VPN carried for it.
     */
    synchronized UidUsage getUsage(int uid) {
        sample();
        UidUsage counters = usage.get(uid);
        if (counters != null && DataEyeVpnImpl.isVpnRunning()) {
            counters.proxyRx = 0;
            counters.proxyTx = 0;
            for (TrafficEntry entry : NativeAPI.getCurrentTraffic()) {
                if (entry.uid == uid) {
                    counters.proxyRx += entry.receivedBytesByMobile + entry.receivedBytesByWifi;
                    counters.proxyTx += entry.sentBytesByMobile + entry.sentBytesByWifi;
                }
            }
        }
        return counters;
    }

    synchronized UidUsage getSecondaryUsage(int uid) {
        return previous.get(uid);
    }

    synchronized UsageSeries getSeries(int uid) {
        sample();
        return usage.containsKey(uid) ? getOrCreateSeries(uid) : null;
    }

    /**
     * The quota of a purchase: the data the server reports used, with the mobile bytes counted
     * here for the apps of its offer.
     */
    PurchaseRecord getPurchaseRecord(String purchaseId) {
        DataEyeStore store = (DataEyeStore) ModuleRegistry.get(context).getModule(5);
        PurchaseData purchase = store.getPurchase(purchaseId);
        if (purchase == null) return null;
        long used = purchase.getDataUsed();
        OfferData offer = store.getOffer(purchase.getOfferId());
        if (offer != null) {
            for (DataEyeAPI.OfferedAppInfo app : offer.getApps()) {
                AppEntry entry = app.packageName == null ? null : AppEntry.find(context, app.packageName);
                UidUsage counters = entry == null ? null : getUsage(entry.getUid());
                if (counters != null) used += counters.mobileRx + counters.mobileTx;
            }
        }
        return new PurchaseRecord(purchase.getId(), purchase.getExpiryTime(), purchase.getDataLimit(), used);
    }

    /**
     * Opens the system screen where the user grants usage access.
     */
    void requestPermission() {
        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
