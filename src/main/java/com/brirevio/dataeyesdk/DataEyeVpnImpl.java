package com.brirevio.dataeyesdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import java.io.IOException;
import java.util.List;

/**
 * The VPN that blocks apps: the traffic of the blocked apps is routed into the tunnel, which no one
 * reads, so it goes nowhere. With no app blocked the tunnel takes only its own subnet. Commands
 * (extra "cmd"): 1 start, 2 stop, 3 take in changed rules.
 */
class DataEyeVpnImpl {

    static final String ACTION_VPN_REVOKED = "com.brirevio.dataeyesdk.action.VPN_REVOKED";

    /**
     * The one instance whose tunnel is up; static so reload and isVpnRunning work without a
     * reference to it.
     */
    private static volatile DataEyeVpnImpl running;

    private final VpnService service;
    private VpnService.Builder builder;
    private ParcelFileDescriptor tunnel;

    DataEyeVpnImpl(VpnService service, VpnService.Builder builder) {
        this.service = service;
        this.builder = builder;
    }

    int handleStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as after a sticky restart, counts as a start.
        int cmd = intent == null ? 1 : intent.getIntExtra("cmd", 1);
        if (cmd == 2) {
            close();
            CallbackHub.onServiceStopped();
            DataEyeService.stopService(service);
            service.stopSelf();
            return Service.START_NOT_STICKY;
        }
        // Command 3 rebuilds the tunnel only when this instance is the running one.
        if (cmd == 1 || running == this) {
            establish();
        }
        return Service.START_STICKY;
    }

    private void establish() {
        // The builder handed in is used once; later rebuilds make new builders.
        VpnService.Builder b = builder != null ? builder : service.new Builder();
        builder = null;
        b.setSession("DataEye").addAddress("10.111.0.1", 32);
        List<AppEntry> blocked = ((AppBlockList) ModuleRegistry.get(service).getModule(1)).getBlockedApps();
        if (blocked.isEmpty()) {
            // With nothing blocked only the tunnel's own subnet is routed, so no app traffic
            // enters it.
            b.addRoute("10.111.0.0", 24);
        } else {
            b.addRoute("0.0.0.0", 0);
            for (AppEntry app : blocked) {
                try {
                    // Allowed applications limit the VPN to the listed apps; the traffic of every
                    // other app bypasses it.
                    b.addAllowedApplication(app.getPackageName());
                } catch (PackageManager.NameNotFoundException e) {
                    // uninstalled since; nothing to block
                }
            }
        }
        // The new tunnel is established before the old one is closed.
        ParcelFileDescriptor previous = tunnel;
        tunnel = b.establish();
        closeQuietly(previous);
        // establish returns null when the VPN is not prepared or the user has withdrawn consent.
        if (tunnel == null) {
            CallbackHub.onError(new IllegalStateException("VPN not prepared"));
            service.stopSelf();
            return;
        }
        // The started callback and the monitor start happen only for the first tunnel, not on
        // rebuilds.
        if (running != this) {
            running = this;
            CallbackHub.onServiceStarted();
            DataEyeService.startService(service);
        }
    }

    private static void closeQuietly(ParcelFileDescriptor fd) {
        try {
            if (fd != null) fd.close();
        } catch (IOException e) {
            // already closed
        }
    }

    private void close() {
        closeQuietly(tunnel);
        tunnel = null;
        if (running == this) running = null;
    }

    void handleRevoke() {
        // The system took the VPN away, for example for another VPN.
        close();
        service.sendBroadcast(new Intent(ACTION_VPN_REVOKED).setPackage(service.getPackageName()));
        CallbackHub.onServiceStopped();
        service.stopSelf();
    }

    void handleDestroy() {
        close();
    }

    private static void command(Context context, int cmd) {
        Intent intent = new Intent(context, DataEyeVpnService.class);
        intent.putExtra("cmd", cmd);
        context.startService(intent);
    }

    static void startVpn(Context context) {
        command(context, 1);
    }

    static void stopVpn(Context context) {
        command(context, 2);
    }

    /**
     * The block list changed: a running VPN rebuilds its tunnel.
     */
    static void reload(Context context) {
        // Does nothing when no VPN runs.
        if (running != null) {
            command(context, 3);
        }
    }

    static boolean isVpnRunning() {
        return running != null;
    }
}
