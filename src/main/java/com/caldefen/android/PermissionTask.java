package com.caldefen.android;

import com.caldefen.android.support.permission.PermissionResponse;

/**
 * Starts the engine with the factory's builder once the permission step is done.
 */
public final class PermissionTask implements Runnable {
    public final PermissionHandler2 handler;
    public final PermissionResponse response;
    public final String permission;

    public PermissionTask(PermissionHandler2 handler, PermissionResponse response, String permission) {
        this.handler = handler;
        this.response = response;
        this.permission = permission;
    }

    @Override
    public final void run() {
        // The builder must be set first, because getInstance builds the engine from it.
        VGuardManager.setFactoryBuilder(handler.builder);
        VGuardManager.getInstance(handler.context);
    }
}
