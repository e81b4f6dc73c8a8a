package com.brirevio.plugin;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's VPN (Robolectric has none): a tunnel is a file, and the last tunnel's routes and
 * apps are kept for the test to read.
 */
@Implements(VpnService.Builder.class)
public class VpnDevice {

    static final List<String> routes = new ArrayList<>();
    static final List<String> apps = new ArrayList<>();

    @RealObject
    private VpnService.Builder builder;

    @Implementation
    protected VpnService.Builder setSession(String session) {
        // A new session starts a new tunnel, so the previous tunnel's lists are reset.
        routes.clear();
        apps.clear();
        return builder;
    }

    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) {
        // The address is accepted and not recorded.
        return builder;
    }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefixLength) {
        routes.add(address + "/" + prefixLength);
        return builder;
    }

    @Implementation
    protected VpnService.Builder addAllowedApplication(String packageName) {
        // Kept in call order; the plugin test compares the whole list.
        apps.add(packageName);
        return builder;
    }

    @Implementation
    protected ParcelFileDescriptor establish() throws IOException {
        // The tunnel is a temporary file, removed when the JVM exits.
        File tunnel = File.createTempFile("tun", null);
        tunnel.deleteOnExit();
        // closing a descriptor needs java.io opened to Robolectric; the tunnel is only a file
        return new ParcelFileDescriptor(ParcelFileDescriptor.open(tunnel, ParcelFileDescriptor.MODE_READ_WRITE)) {
            // Does nothing, so the descriptor stays open until the JVM exits.
            @Override
            public void close() {
            }
        };
    }
}
