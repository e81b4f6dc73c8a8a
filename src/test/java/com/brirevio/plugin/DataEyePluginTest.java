package com.brirevio.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;

import com.brirevio.dataeyesdk.DataEyeService;
import com.brirevio.dataeyesdk.DataEyeVpnService;
import com.brirevio.dataeyesdk.DummyActivity;
import com.brirevio.dataeyesdk.NotificationListenerService;
import com.brirevio.vpn.BootCompletedReceiver;
import com.brirevio.vpn.VpnServiceAcceptDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVpnService;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

import stubserver.DataEyeOfferServer;

/** The plugin's actions as cordova.exec calls them through Cordova's PluginManager in the start's host (CordovaHost), against a local offers server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.brirevio.plugin.Application.class, shadows = {UidTrafficStats.class, UidTrafficStats.Buckets.class, VpnDevice.class})
public class DataEyePluginTest {

    private static final String VIDEO = "com.example.video";
    private static final int VIDEO_UID = 10123;

    private DataEyeOfferServer server;
    private CordovaHost host;
    private Application app;

    @Before
    public void setUp() throws Exception {
        File keys = File.createTempFile("dataeye", ".keys");
        Files.writeString(keys.toPath(), "DATAEYE_APP_ID=app-7\nDATAEYE_APP_KEY=k-51f2\n");
        System.setProperty("dataeye.keys.file", keys.getPath());
        server = new DataEyeOfferServer("app-7", "k-51f2");
        System.setProperty("dataeye.server.url", server.url());
        server.addOffer(new JSONObject().put("id", "day1g").put("name", "Video day pass").put("price", "1.50")
                .put("dataLimit", 400_000).put("timeLimit", 1_800_000).put("maxPurchase", 1).put("priority", 2)
                .put("apps", new JSONArray().put(new JSONObject().put("packageName", VIDEO))));
        server.addOffer(new JSONObject().put("id", "old").put("name", "Withdrawn").put("state", 3));
        server.addUser("user-token");

        app = RuntimeEnvironment.getApplication();
        PackageInfo video = new PackageInfo();
        video.packageName = VIDEO;
        video.applicationInfo = new ApplicationInfo();
        video.applicationInfo.packageName = VIDEO;
        video.applicationInfo.uid = VIDEO_UID;
        shadowOf(app.getPackageManager()).installPackage(video);
        UidTrafficStats.reset();
        host = new CordovaHost();
    }

    @After
    public void tearDown() {
        server.close();
        CordovaHost.forgetSdk();
    }

    private CordovaHost.Results refreshed() throws Exception {
        CordovaHost.Results events = host.call("setDataEyeCallback");
        host.call("refreshOffers");
        events.await("\"status\":1");
        return events;
    }

    private Intent nextVpnCommand() {
        Intent intent;
        do {
            intent = shadowOf(app).getNextStartedService();
        } while (!DataEyeVpnService.class.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }

    @Test
    public void serviceStartsStopsAndReportsItsState() throws Exception {
        ShadowVpnService.setPrepareResult(null);
        CordovaHost.Results events = host.call("setDataEyeCallback");
        assertEquals("false", host.call("isServiceRunning").first());

        host.call("startService");
        ServiceController<DataEyeVpnService> vpn =
                Robolectric.buildService(DataEyeVpnService.class, nextVpnCommand()).create().startCommand(0, 1);
        assertEquals("true", host.call("isServiceRunning").first());
        events.await("OnServiceStarted");

        host.call("stopService");
        vpn.withIntent(nextVpnCommand()).startCommand(0, 2);
        assertEquals("false", host.call("isServiceRunning").first());
        events.await("OnServiceStopped");
    }

    @Test
    public void startWithoutConsentAsksForItInDummyActivity() throws Exception {
        ShadowVpnService.setPrepareResult(new Intent("android.net.vpn.CONFIRM"));
        host.call("startService");
        Intent consent = shadowOf(app).getNextStartedActivity();
        assertEquals(DummyActivity.class.getName(), consent.getComponent().getClassName());
        DummyActivity dummy = Robolectric.buildActivity(DummyActivity.class, consent).setup().get();
        assertTrue(ShadowDialog.getLatestDialog() instanceof VpnServiceAcceptDialog);

        // the user consents: the VPN is started
        dummy.onActivityResult(100, Activity.RESULT_OK, null);
        assertEquals(1, nextVpnCommand().getIntExtra("cmd", 0));
    }

    @Test
    public void offersComeFromTheServerAndPurchasesStayUnpaidUntilPaid() throws Exception {
        host.call("setExternalAuth", "user-token");
        refreshed();
        JSONArray offers = new JSONArray(host.call("getOfferList").first());
        assertEquals(1, offers.length());
        assertEquals("Video day pass", offers.getJSONObject(0).getString("name"));
        assertEquals(VIDEO, new JSONObject(host.call("getOffer", "day1g").first())
                .getJSONArray("apps").getJSONObject(0).getString("packageName"));

        CordovaHost.Results unpaid = host.call("purchaseOffer", "day1g");
        assertEquals(2, new JSONObject(unpaid.await("resultCode")).getInt("resultCode"));
        assertEquals("[]", host.call("getPurchaseList").first());

        server.setPaid("day1g");
        CordovaHost.Results paid = host.call("purchaseOffer", "day1g", "6591234567");
        assertEquals(1, new JSONObject(paid.await("resultCode")).getInt("resultCode"));
        JSONArray purchases = new JSONArray(host.call("getPurchaseList").first());
        assertEquals("day1g", purchases.getJSONObject(0).getString("offerId"));
        String pid = purchases.getJSONObject(0).getString("id");
        assertEquals("day1g", new JSONObject(host.call("getPurchase", pid).first()).getString("offerId"));
        assertEquals(400_000, new JSONObject(host.call("getPurchaseUsageInfo", pid).first()).getLong("maxData"));
        // bought as often as it may be: no longer offered
        assertEquals("[]", host.call("getOfferList").first());
    }

    @Test
    public void authGatesTheServerAndLogoutForgetsTheUser() throws Exception {
        assertEquals("false", host.call("isValid").first());
        CordovaHost.Results events = host.call("setDataEyeCallback");
        host.call("refreshOffers");
        events.await("\"status\":2");
        events.await("not signed in");

        host.call("setExternalAuth", "user-token");
        refreshed();
        assertEquals("true", host.call("isValid").first());

        host.call("logout");
        assertEquals("false", host.call("isValid").first());
        assertEquals("[]", host.call("getOfferList").first());
    }

    @Test
    public void usageOfAnInstalledAppIsCountedPerNetwork() throws Exception {
        UidTrafficStats.set(VIDEO_UID, 5_000, 1_000);
        assertEquals(0, new JSONObject(host.call("getUsageInfo", VIDEO).first()).getLong("totalUsage"));
        UidTrafficStats.set(VIDEO_UID, 6_000, 1_500);
        JSONObject usage = new JSONObject(host.call("getUsageInfo", VIDEO).first());
        assertEquals(1_500, usage.getLong("mobileUsage"));
        assertEquals(1_500, usage.getLong("totalUsage"));
        assertEquals(1_500, new JSONObject(host.call("getUsageInfo", VIDEO, 5, 1).first()).getLong("totalUsage"));
        assertTrue(host.call("getAllApps").first().contains("\"uid\":" + VIDEO_UID));

        AppOpsManager ops = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(ops).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        assertEquals("false", host.call("isUsageAccessEnabled").first());
        shadowOf(ops).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        assertEquals("true", host.call("isUsageAccessEnabled").first());
        host.call("requestUsageAccessPermission");
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void appsAreBlockedAndUnblocked() throws Exception {
        ShadowVpnService.setPrepareResult(null);
        host.call("startService");
        ServiceController<DataEyeVpnService> vpn =
                Robolectric.buildService(DataEyeVpnService.class, nextVpnCommand()).create().startCommand(0, 1);
        assertEquals("false", host.call("blockApp", "com.example.absent").first());
        assertEquals("true", host.call("blockApp", VIDEO).first());
        vpn.withIntent(nextVpnCommand()).startCommand(0, 2);
        assertEquals(java.util.Arrays.asList(VIDEO), VpnDevice.apps);
        assertEquals("true", host.call("isAppBlocked", VIDEO).first());
        JSONObject blocked = new JSONArray(host.call("getAppList", 1).first()).getJSONObject(0);
        assertEquals(VIDEO, blocked.getString("packageName"));
        assertEquals(1, blocked.getLong("blockCount"));

        assertEquals("true", host.call("unblockApp", VIDEO).first());
        assertEquals("false", host.call("isAppBlocked", VIDEO).first());
        assertFalse(host.call("getAppList", 2).first().contains(VIDEO));
    }

    @Test
    public void pushMessagesFillTheInbox() throws Exception {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("from", "sender-1").putExtra("id", "m1").putExtra("title", "Bonus data")
                .putExtra("summary", "1 GB for you").putExtra("display", "1");
        Robolectric.buildService(NotificationListenerService.class, push).create().startCommand(0, 1);

        assertEquals("1", host.call("getUnreadMessageCount").first());
        assertEquals("Bonus data", new JSONArray(host.call("getMessages").first()).getJSONObject(0).getString("title"));
        assertEquals("1 GB for you", new JSONObject(host.call("getMessage", "m1").first()).getString("summary"));
        host.call("deleteMessage", "m1");
        assertEquals("0", host.call("getUnreadMessageCount").first());
    }

    @Test
    public void thresholdsWarnThroughTheReceiverCallback() throws Exception {
        host.call("setExternalAuth", "user-token");
        server.setPaid("day1g");
        refreshed();
        host.call("purchaseOffer", "day1g").await("resultCode");

        host.call("setDataLimitThreshold", 500_000L);
        host.call("setTimeLimitThreshold", 3_600L);
        CordovaHost.Results broadcasts = host.call("setReceiverCallback");
        Robolectric.buildService(DataEyeService.class).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        broadcasts.await("REACH_NEARDATALIMIT");
        broadcasts.await("REACH_NEARTIMELIMIT");
    }

    @Test
    public void upsellNotificationFollowsItsSetting() throws Exception {
        host.call("setExternalAuth", "user-token");
        refreshed();
        host.call("setUpsellNotification", true, 0L);
        assertEquals("true", host.call("getUpsellNotificationStatus").first());
        assertEquals(0, new JSONObject(host.call("getUpsellNotificationInterval").first()).getLong("value"));
        Robolectric.buildService(DataEyeService.class).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).size());

        host.call("setUpsellNotification", false, 0L);
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void autoStartTogglesTheBootReceiver() throws Exception {
        ComponentName receiver = new ComponentName(app, BootCompletedReceiver.class);
        host.call("setAutoStartEnabled", false);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getComponentEnabledSetting(receiver));
        host.call("setAutoStartEnabled", true);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(receiver));
    }

    @Test
    public void bootRestartsTheServiceOnTheDevicesItServes() throws Exception {
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
        try {
            new BootCompletedReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
            long end = System.currentTimeMillis() + 10_000;
            Intent started = null;
            while (started == null && System.currentTimeMillis() < end) {
                started = shadowOf(app).getNextStartedService();
                Thread.sleep(50);
            }
            assertNotNull(started);
            assertEquals(DataEyeService.class.getName(), started.getComponent().getClassName());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
