package com.brirevio.dataeyesdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

/**
 * The limit monitor beside the VPN. Every minute, and on every start command, it checks each
 * current purchase against the thresholds: data or time near their end or at it give the REACH_*
 * broadcasts (once each per purchase), time near the extended threshold opens the upsell dialog,
 * and the upsell notification comes at its interval while it is on.
 */
class DataEyeServiceImpl {

    /**
     * One minute in milliseconds.
     */
    private static final long CHECK_PERIOD = 60_000;

    private final Service service;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reschedules itself after each check, so checks go on once a minute until shutdown removes
     * it.
     */
    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            checkLimits();
            handler.postDelayed(this, CHECK_PERIOD);
        }
    };

    DataEyeServiceImpl(Service service) {
        this.service = service;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("dataeye_monitor", Context.MODE_PRIVATE);
    }

    void init() {
        // The first timed check comes a minute after init; a start command checks at once.
        handler.postDelayed(check, CHECK_PERIOD);
    }

    void handleTaskRemoved(Intent rootIntent) {
        // the app's task is gone; the monitor keeps running with the VPN
        launch(service);
    }

    int handleStartCommand(Intent intent, int flags, int startId) {
        checkLimits();
        // START_STICKY has the system recreate the service after killing it.
        return Service.START_STICKY;
    }

    void shutdown() {
        handler.removeCallbacks(check);
    }

    /** Sends the broadcast once for the purchase. */
    private void reach(String action, PurchaseRecord record) {
        // The flag key is the action plus the pid, so each of the four broadcasts goes at most
        // once per purchase, also across restarts. setPackage keeps the broadcast inside this app.
        SharedPreferences prefs = prefs(service);
        String key = action + "." + record.getPid();
        if (prefs.getBoolean(key, false)) return;
        prefs.edit().putBoolean(key, true).apply();
        service.sendBroadcast(new Intent(action).setPackage(service.getPackageName())
                .putExtra("pid", record.getPid())
                .putExtra("maxData", record.getMaxData())
                .putExtra("dataUsed", record.getDataUsed())
                .putExtra("expiry", record.getExpiry()));
    }

    void checkLimits() {
        ModuleRegistry registry = ModuleRegistry.get(service);
        // Ids as in ModuleRegistry: 5 the store, 2 usage.
        DataEyeStore store = (DataEyeStore) registry.getModule(5);
        UsageTracker tracker = ((UsageModule) registry.getModule(2)).tracker;
        SharedPreferences settings = VpnController.prefs(service);
        // Thresholds default to 0. Then the near-limit broadcasts never fire, since 0 left is
        // already the limit, and the upsell dialog never opens, since it needs time left above 0
        // and at most 0.
        long dataThreshold = settings.getLong("data_threshold", 0);
        long timeThreshold = settings.getLong("time_threshold", 0);
        long extendedThreshold = settings.getLong("extended_threshold", 0);
        long now = SdkState.getNtpTime();

        for (String id : store.getPurchaseMap().keySet()) {
            PurchaseRecord record = tracker.getPurchaseRecord(id);
            // Purchases the tracker has no record for are skipped.
            if (record == null) continue;
            long dataLeft = record.getMaxData() - record.getDataUsed();
            // maxData 0 means no data limit. Example: maxData 1000, used 950, threshold 100 gives
            // 50 left and the near broadcast; used 1000 gives the limit broadcast.
            if (record.getMaxData() > 0 && dataLeft <= 0) {
                reach(DataEyeAPI.ACTION_REACH_DATALIMIT, record);
            } else if (record.getMaxData() > 0 && dataLeft <= dataThreshold) {
                reach(DataEyeAPI.ACTION_REACH_NEARDATALIMIT, record);
            }
            long timeLeft = record.getExpiry() - now;
            // expiry 0 means no time limit.
            if (record.getExpiry() > 0 && timeLeft <= 0) {
                reach(DataEyeAPI.ACTION_REACH_TIMELIMIT, record);
            } else if (record.getExpiry() > 0 && timeLeft <= timeThreshold) {
                reach(DataEyeAPI.ACTION_REACH_NEARTIMELIMIT, record);
            }
            OfferData offer = store.getOffer(store.getPurchase(id).getOfferId());
            String key = "extended." + id;
            // The "extended." flag opens the dialog once per purchase, and only while time is
            // left.
            if (offer != null && record.getExpiry() > 0 && timeLeft > 0 && timeLeft <= extendedThreshold
                    && !prefs(service).getBoolean(key, false)) {
                prefs(service).edit().putBoolean(key, true).apply();
                // NEW_TASK is needed to start an activity from a service.
                service.startActivity(new Intent(service, DummyActivity.class)
                        .putExtra("target", "upsell").putExtra("oid", offer.getId()).putExtra("on", offer.getName())
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }

        // With no notification shown yet, the time since the last one is large enough on the first
        // check.
        if (UpsellPrefs.isNotificationEnabled() && now - UpsellPrefs.getLastShown() >= UpsellPrefs.getNotificationInterval()) {
            OfferData best = null;
            for (OfferData offer : store.getOfferMap().values()) {
                // The highest priority wins; on a tie the offer first in the map stays.
                if (best == null || offer.getPriority() > best.getPriority()) best = offer;
            }
            if (best != null) {
                UpsellNotifier.show(service, best);
                UpsellPrefs.setLastShown(now);
                // The number of notifications shown; resetCount sets it back to 0.
                prefs(service).edit().putInt("count", prefs(service).getInt("count", 0) + 1).apply();
            }
        }
    }

    static void launch(Context context) {
        context.startService(new Intent(context, DataEyeService.class));
    }

    static void halt(Context context) {
        context.stopService(new Intent(context, DataEyeService.class));
    }

    /**
     * Forgets how many upsell notifications were shown and takes the one showing away.
     */
    static void resetCount(Context context) {
        prefs(context).edit().putInt("count", 0).apply();
        UpsellNotifier.cancel(context);
    }
}
