/*
 * Runs the SDK's background service. Each lifecycle callback is handed to one DataEyeServiceImpl,
 * which is created lazily by whichever of onCreate or onStartCommand runs first. onBind returns a
 * binder that holds this service instance. The static helpers let callers start the service, stop
 * it or reset its notification count through the impl's static methods, without holding an
 * instance.
 */
package com.brirevio.dataeyesdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class DataEyeService extends Service {

    private final IBinder serviceBinder = new ServiceBinder();
    private DataEyeServiceImpl serviceImpl = null;

    public final class ServiceBinder extends Binder {
        /**
         * Captures the enclosing service instance, so the binder returned from onBind refers back
         * to this service.
         */
        private DataEyeService service = DataEyeService.this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onStartCommand runs the same guard, so only one impl exists per service instance,
        // whichever callback creates it.
        if (serviceImpl == null) {
            serviceImpl = new DataEyeServiceImpl(this);
        }
        serviceImpl.init();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        if (serviceImpl != null) {
            serviceImpl.handleTaskRemoved(rootIntent);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (serviceImpl == null) {
            serviceImpl = new DataEyeServiceImpl(this);
        }
        return serviceImpl.handleStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Has no null check; it relies on the framework always calling onCreate, which creates
        // serviceImpl, before onDestroy.
        serviceImpl.shutdown();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return serviceBinder;
    }

    public static void startService(final Context context) {
        DataEyeServiceImpl.launch(context);
    }

    public static void stopService(final Context context) {
        DataEyeServiceImpl.halt(context);
    }

    public static void clearNotificationCount(final Context context) {
        DataEyeServiceImpl.resetCount(context);
    }
}
