/*
 * Hosts the SDK's VPN. Every callback is passed to a DataEyeVpnImpl, which is built only in
 * onStartCommand together with the VpnService.Builder it uses. The static helpers start the VPN,
 * stop it or query whether it runs, through DataEyeVpnImpl's static methods.
 */
package com.brirevio.dataeyesdk;

import android.content.Context;
import android.content.Intent;
import android.net.VpnService;

public class DataEyeVpnService extends VpnService {

    private DataEyeVpnImpl vpnImpl = null;
    private Builder builder = null;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Builds both objects again if either is missing, so the impl always holds the builder
        // stored beside it; later starts reuse the pair.
        if (vpnImpl == null || builder == null) {
            builder = new VpnService.Builder();
            vpnImpl = new DataEyeVpnImpl(this, builder);
        }
        return vpnImpl.handleStartCommand(intent, flags, startId);
    }

    @Override
    public void onRevoke() {
        // No impl exists until a start command has arrived, so revoke and destroy do nothing
        // before then.
        if (vpnImpl != null) {
            vpnImpl.handleRevoke();
        }
    }

    @Override
    public void onDestroy() {
        if (vpnImpl != null) {
            vpnImpl.handleDestroy();
        }
    }

    static void startVpn(final Context context) {
        DataEyeVpnImpl.startVpn(context);
    }

    static void stopVpn(final Context context) {
        DataEyeVpnImpl.stopVpn(context);
    }

    static boolean isVpnRunning() {
        return DataEyeVpnImpl.isVpnRunning();
    }
}
