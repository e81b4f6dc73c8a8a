package com.quamera.nofsdk.request;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Parcelable;

import androidx.core.content.ContextCompat;

import com.caldefen.android.VGuardManager;
import com.caldefen.android.internal.vguard.engine.BasicThreatInfo;
import com.caldefen.android.vguard.LocalBroadcastManager;
import com.caldefen.android.vguard.SingleActivityLifecycleHook;
import com.caldefen.android.vguard.VGExceptionHandler;
import com.caldefen.android.vguard.VGuard;
import com.caldefen.android.vguard.VGuardBroadcastReceiver;
import com.caldefen.android.vguard.VGuardFactory;
import com.caldefen.android.vguard.VGuardLifecycleHook;
import com.quamera.nofsdk.util.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Bridge to the device-security SDK: starts VGuard, turns each finished threat scan into the
 * NofService threat fields and sets SyncBase.STAT, which the requests wait on.
 */
public class VGuardService {
    public static final String TAG = VGuardService.class.getName();

    /**
     * Permissions VGuard needs before it can start.
     */
    public static final String[] REQUIRED_PERMISSIONS = {Manifest.permission.READ_PHONE_STATE};

    /**
     * Null until an engine exists; when the factory started it, onScanComplete fills it from
     * VGuardManager.
     */
    public static VGuard vGuard = null;
    public static VGuardLifecycleHook lifecycleHook = null;
    public static Context context = null;
    /**
     * The request waiting on the current scan: set on resume, cleared on pause.
     */
    public static SyncBase syncBase = null;

    public static final BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            // The extra may be absent; onScanComplete treats null as no threats.
            ArrayList<Parcelable> threats = intent.getParcelableArrayListExtra(VGuardBroadcastReceiver.SCAN_COMPLETE_RESULT);
            onScanComplete(threats);
        }
    };

    /**
     * Engine failures are logged; a scan that never reports ends in the requests' own time-out.
     */
    public static final VGExceptionHandler exceptionHandler = new VGExceptionHandler() {
        @Override
        public void handleException(Exception e) {
            Logger.logException(TAG, e);
        }
    };

    /**
     * Starts VGuard through its factory, which loads the engine's native libraries and then starts
     * the engine; the engine scans and reports through its local broadcast. Missing permissions
     * are recorded as error "200051" and end the scan at once.
     */
    public static void initialize(Context ctx) {
        // Keeps the application context, so the static field holds no activity.
        context = ctx.getApplicationContext();
        // Checked before the receiver is registered; with a permission missing no engine starts
        // and no scan result will come.
        if (getMissingPermissions().size() > 0) {
            NofService.setErrorDetected(new ArrayList(Arrays.asList("200051")));
            SyncBase.STAT = -1;
            return;
        }
        // Clears any earlier error, so a start with all permissions reports none.
        NofService.setErrorDetected(new ArrayList());
        // Registered before the engine starts, so its first scan result is not missed.
        LocalBroadcastManager.getInstance(context).registerReceiver(scanReceiver,
                new IntentFilter(VGuardBroadcastReceiver.ACTION_SCAN_COMPLETE));
        try {
            VGuardManager.setExceptionHandler(exceptionHandler);
            vGuard = VGuardManager.getInstance();
            if (vGuard == null) {
                // No engine yet: the factory starts one, and its first scan result sets vGuard and
                // lifecycleHook in onScanComplete.
                new VGuardFactory().getVGuard(context, new VGuardFactory.Builder().setVGExceptionHandler(exceptionHandler));
                return;
            }
            // An engine that its host activity started earlier scans again for this start.
            vGuard.requestScan();
            lifecycleHook = new SingleActivityLifecycleHook(vGuard);
        } catch (Exception e) {
            exceptionHandler.handleException(e);
        }
    }

    /**
     * Records the result of a finished scan: the first threat's class, name and info, and the
     * classes of all threats; an empty list clears them. The engine that the factory started is
     * kept for the requests' scans.
     */
    public static void onScanComplete(List<Parcelable> threats) {
        // First result from a factory-started engine: the engine is kept and its hook is built
        // here.
        if (vGuard == null) {
            vGuard = VGuardManager.getInstance();
            lifecycleHook = new SingleActivityLifecycleHook(vGuard);
        }
        // Any finished scan, with or without threats, marks the engine as initialized.
        NofService.setVkeyInitialized(true);
        NofService.setTroubleshootingId(VGuardManager.getInstance().getTroubleshootingId());
        // With no threats the fields become empty and the class list null, so needToQuitSDKLoop
        // returns false.
        String threatClass = "", threatName = "", threatInfo = "";
        String[] threatClasses = null;
        if (threats != null && threats.size() > 0) {
            threatClasses = new String[threats.size()];
            for (int i = 0; i < threats.size(); i++) {
                // Every entry must be a BasicThreatInfo; anything else throws here, before STAT is
                // set.
                BasicThreatInfo threat = (BasicThreatInfo) threats.get(i);
                threatClasses[i] = threat.getThreatClass();
            }
            // Only the first threat's details are kept; the others add only their class.
            BasicThreatInfo first = (BasicThreatInfo) threats.get(0);
            threatClass = first.getThreatClass();
            threatName = first.getThreatName();
            threatInfo = first.getThreatInfo();
        }
        NofService.setThreatClass(threatClass);
        NofService.setThreatName(threatName);
        NofService.setThreatInfo(threatInfo);
        NofService.setThreatClassNameInfo(threatClasses);
        Logger.debug(TAG, "scan complete, threats: " + (threats == null ? 0 : threats.size()));
        // Set last, after all threat fields, so a request that reads 1 from the volatile field
        // also sees this scan's fields.
        SyncBase.STAT = 1;
    }

    /**
     * A request starts: VGuard resumes and scans again; its result ends the request's wait.
     * Without a started VGuard there is nothing to scan and the wait ends at once.
     */
    public static void onActivityResumed(SyncBase base) {
        // Kept even without an engine; onActivityPaused clears it again.
        syncBase = base;
        if (vGuard == null) {
            SyncBase.STAT = -1;
            return;
        }
        // Set before the scan is requested, so it is already true when the result arrives.
        SyncBase.isVGuardScanRun = true;
        // The engine resumes first, then is asked for a fresh scan for this request.
        vGuard.onResume(lifecycleHook);
        vGuard.requestScan();
    }

    /**
     * A request ended: VGuard pauses and the next request scans again.
     */
    public static void onActivityPaused() {
        // Without an engine only the flags are reset.
        SyncBase.isVGuardScanRun = false;
        syncBase = null;
        if (vGuard != null) {
            vGuard.onPause(lifecycleHook);
        }
    }

    public static List<String> getMissingPermissions() {
        List<String> missing = new ArrayList<>();
        // Before initialize there is no context, and no permission counts as missing.
        if (context == null) {
            return missing;
        }
        for (String permission : REQUIRED_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }
}
