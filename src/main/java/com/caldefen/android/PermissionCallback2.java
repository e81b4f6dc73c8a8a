package com.caldefen.android;

import android.content.Context;

import com.caldefen.android.support.permission.PermissionResponse;
import com.caldefen.android.vguard.VGuardFactory;

/**
 * The factory's permission step: with the config lock held, hands the result to
 * PermissionHandler2, which starts the engine and releases the lock.
 */
public final class PermissionCallback2 implements VGuardManager.PermissionCallback2 {
    public final VGuardFactory factory;
    public final Context context;
    public final VGuardFactory.Builder builder;
    public final Context hostContext;
    public final VGuardFactory.Builder hostBuilder;

    public PermissionCallback2(VGuardFactory factory, Context context, VGuardFactory.Builder builder, Context hostContext, VGuardFactory.Builder hostBuilder) {
        this.factory = factory;
        this.context = context;
        this.builder = builder;
        this.hostContext = hostContext;
        this.hostBuilder = hostBuilder;
    }

    @Override
    public final void onPermissionResult(PermissionResponse response, String permission) {
        // This blocks until an earlier start has released the lock. Each acquire needs a release
        // in PermissionHandler2, or later starts wait forever.
        VGuardManager.getConfigLock().acquireUninterruptibly();
        new PermissionHandler2(builder, hostContext).onPermissionResult(response, permission);
    }
}
