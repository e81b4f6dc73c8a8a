package com.fennofen.hiaccount.pages;

import android.content.Context;

import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Tasks;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's Play services geofencing (not here under the JVM): takes every request and keeps
 * the fence ids of each.
 */
@Implements(LocationServices.class)
public class ShadowLocationServices {
    /**
     * Static and never cleared, so it lasts across tests in the JVM. Tests read only last().
     */
    public static final List<List<String>> requests = new ArrayList<>();

    @Implementation
    protected static GeofencingClient getGeofencingClient(Context context) {
        // Every GeofencingClient method returns a Task already completed with null. Only
        // addGeofences is recorded.
        return (GeofencingClient) Proxy.newProxyInstance(GeofencingClient.class.getClassLoader(),
            new Class<?>[] {GeofencingClient.class}, (proxy, method, args) -> {
                if (method.getName().equals("addGeofences")) {
                    List<String> ids = new ArrayList<>();
                    ((GeofencingRequest) args[0]).getGeofences().forEach(fence -> ids.add(fence.getRequestId()));
                    requests.add(ids);
                }
                return Tasks.forResult(null);
            });
    }
}
