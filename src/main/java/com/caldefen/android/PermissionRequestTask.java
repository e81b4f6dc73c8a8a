/*
 * Reads the GeofenceMonitor policy from the manager's AccessWindowPolicy store and branches on its
 * enabled flag. When enabled, it asks VGuardPermissionManager for one permission and passes a
 * LocationPermissionCallback built from the policy and manager. Otherwise it sets
 * EventLogger.ready and policy.active, then calls EventLogger.updateState with the policy's
 * context. Its strings come from the decode helpers of AccessWindowPolicy and GeofenceMonitor.
 */
package com.caldefen.android;

import android.content.Context;

import com.caldefen.android.support.permission.VGuardPermissionManager;

public final class PermissionRequestTask implements Runnable {

    public VGuardManager manager;

    public PermissionRequestTask(VGuardManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        AccessWindowPolicy monitor = VGuardManager.getSecureStore(this.manager);
        // Captured into a local so the LocationPermissionCallback gets the same manager instance.
        VGuardManager manager = this.manager;

        byte[] table = AccessWindowPolicy.dataTable;
        AccessWindowPolicy.decode(AccessWindowPolicy.fallbackCode >>> 1, table[15], table[70]);
        table = AccessWindowPolicy.dataTable;
        AccessWindowPolicy.decode(table[81] - 1, table[70], table[114]);

        // The policy is read when run executes, so enabled reflects its value at that moment.
        GeofenceMonitor policy = monitor.policy;
        if (policy.enabled) {
            byte[] data = GeofenceMonitor.encodedTable;
            GeofenceMonitor.decodeString(-data[175], data[186], GeofenceMonitor.decodeSeed & 0x3f8);
            GeofenceMonitor.decodeString(GeofenceMonitor.decodeSeed & 0x18, data[186], data[245]);

            // Exactly one permission is requested. Its name is decoded from the GeofenceMonitor
            // table.
            String[] permissions = new String[1];
            permissions[0] = GeofenceMonitor.decodeString(data[61], data[45], GeofenceMonitor.decodeSeed & 0x380);
            // The request uses the policy's own context, not one held by this task.
            VGuardPermissionManager.requestPermission(policy.context, permissions, new LocationPermissionCallback(policy, manager));
        } else {
            // No request needed: mark the policy as handled and show the presenter directly.
            EventLogger.getInstance().ready = true;
            // Both flags are set before updateState is called, so they are already in place when
            // it runs.
            policy.active = true;
            EventLogger presenter = EventLogger.getInstance();
            Context context = policy.context;
            byte[] data = GeofenceMonitor.encodedTable;
            // updateState receives the policy context, a decoded string and true.
            presenter.updateState(context, GeofenceMonitor.decodeString(data[178], data[16], data[16] | 0x121), true);
        }
    }
}
