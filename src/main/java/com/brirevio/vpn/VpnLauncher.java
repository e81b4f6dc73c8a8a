package com.brirevio.vpn;

import android.content.Context;

import com.brirevio.dataeyesdk.DataEyeAPI;

/**
 * Starts the SDK's VPN.
 */
public class VpnLauncher {

    public static void start(Context context) {
        // Passing null for both arguments reuses or creates the singleton before the VPN is
        // started.
        DataEyeAPI.getInstance(context, null, null).startService();
    }
}
