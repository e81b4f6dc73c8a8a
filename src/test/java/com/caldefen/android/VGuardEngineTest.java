package com.caldefen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.caldefen.android.internal.vguard.cache.DatabaseHandler;
import com.caldefen.android.internal.vguard.engine.BasicThreatInfo;
import com.caldefen.android.vguard.LocalBroadcastManager;
import com.caldefen.android.vguard.VGuardBroadcastReceiver;
import com.caldefen.android.vguard.VGuardFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VGuardEngineTest {

    private static void waitFor(List<?> list) throws InterruptedException {
        for (int i = 0; i < 200 && list.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void factoryStartAsThePaymentSdkCallsItReportsTheMissingSecureOsLibrary() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<Exception> errors = new CopyOnWriteArrayList<>();
        new VGuardFactory().getVGuard(app, new VGuardFactory.Builder().setDebugable(false).setVGExceptionHandler(errors::add));
        waitFor(errors);
        assertFalse(errors.isEmpty());
        assertTrue(errors.get(0) instanceof com.caldefen.android.vguard.VGException);
    }

    @Test
    public void engineScanReportsTheRootToolInstalledOnTheDevice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The environment: a package of the detector's own root-tool list is installed.
        PackageInfo rootTool = new PackageInfo();
        rootTool.packageName = RootDetector.suspiciousPaths[0];
        shadowOf(app.getPackageManager()).installPackage(rootTool);

        List<ArrayList<BasicThreatInfo>> results = new CopyOnWriteArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent.getParcelableArrayListExtra(VGuardBroadcastReceiver.SCAN_COMPLETE_RESULT));
            }
        }, new IntentFilter(VGuardBroadcastReceiver.ACTION_SCAN_COMPLETE));

        List<Exception> errors = new CopyOnWriteArrayList<>();
        VGuardManager.setExceptionHandler(errors::add);
        VGuardManager engine = VGuardManager.getInstance(app);
        waitFor(results);

        assertEquals(1, results.get(0).size());
        assertNotNull(results.get(0).get(0).getThreatClass());
        // The secure OS is the device's: without it the engine says so and is not started.
        waitFor(errors);
        assertFalse(errors.isEmpty());
        assertFalse(engine.getIsVosStarted());

        // A later scan, as the payment SDK asks before each PIN debit, reports again.
        results.clear();
        engine.requestScan();
        waitFor(results);
        assertEquals(1, results.get(0).size());
    }

    @Test
    public void alertTemplateWithoutContentResolvesToNull() {
        assertNull(TemplateResolver.getInstance().resolveTemplate(null, new ArrayList()));
    }

    /** Installs each package with a receiver and no service, and scans them against one component filter. */
    private List scanFlaggedPackages(List<String> names) {
        Application app = RuntimeEnvironment.getApplication();
        if (AppConfig.databaseHandler == null) {
            AppConfig.databaseHandler = new DatabaseHandler(app, AppConfig.class.getName());
        }
        for (String name : names) {
            PackageInfo flagged = new PackageInfo();
            flagged.packageName = name;
            ActivityInfo receiver = new ActivityInfo();
            receiver.packageName = name;
            receiver.name = name + ".SmsForwardReceiver";
            flagged.receivers = new ActivityInfo[]{receiver};
            shadowOf(app.getPackageManager()).installPackage(flagged);
        }

        AppThreatScanner scanner = new AppThreatScanner(app, new JSONObject());
        // The component filter as loaded from the threat configuration.
        ThreatFilterInfo filter = new ThreatFilterInfo("cond", "hash", "clsHash", "SMS spy",
                names, Collections.emptyList(), Collections.singletonList("SmsForwardReceiver"));
        scanner.componentEntries.add(filter);
        scanner.packageNames.addAll(filter.classNames);
        return scanner.check();
    }

    @Test
    public void flaggedPackageWithOnlyAReceiverIsReportedWhenTheReceiverMatches() {
        List found = scanFlaggedPackages(Collections.singletonList("com.example.smsspy"));
        assertEquals(1, found.size());
        assertEquals("com.example.smsspy", ((ThreatFilterInfo) found.get(0)).extra);
    }

    @Test
    public void twoFlaggedPackagesMatchingOneEntryAreEachReportedUnderTheirOwnName() {
        List<String> names = Arrays.asList("com.example.smsspy", "com.example.smsspy.pro");
        Set<String> reported = new HashSet<>();
        for (Object found : scanFlaggedPackages(names)) {
            reported.add(((ThreatFilterInfo) found).extra);
        }
        assertEquals(new HashSet<>(names), reported);
    }
}
