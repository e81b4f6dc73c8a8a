package com.caldefen.android;

import android.content.Context;

import com.caldefen.android.support.permission.PermissionResponse;
import com.caldefen.android.vguard.VGuardFactory;

/**
 * Runs once the engine's native libraries are loaded: checks that the secure OS answers, then
 * hands on to the permission step that starts the engine.
 */
public final class LoadCallback extends VGuardFactory.Callback {
    public final VGuardFactory factory;
    public final PermissionCallback2 permissionCallback;

    public LoadCallback(VGuardFactory factory, Context context, VGuardFactory.Builder builder, PermissionCallback2 permissionCallback) {
        // Callback is an inner class of VGuardFactory, so it needs the enclosing factory instance.
        factory.super(context, builder);
        this.factory = factory;
        this.permissionCallback = permissionCallback;
    }

    @Override
    public final void success() {
        // The engine only moves on if the troubleshooting check passes. Empty arrays mean no
        // permission was asked.
        if (VGuardFactory.delegateTroubleshootingCheck(factory, context, builder)) {
            permissionCallback.onPermissionResult(new PermissionResponse(new String[0], new int[0]), null);
        }
    }
}
