package com.brirevio.dataeyesdk;

import android.content.Context;

import com.brirevio.vpn.tracking.EventTracker;

/**
 * Holds the SDK modules of the process, each created on its first request.
 * Ids: 1 app list, 2 usage, 3 vpn, 4 event tracker, 5 store, 8 notifications.
 */
public class ModuleRegistry {

    /**
     * The first context wins; the contexts of later calls are ignored.
     */
    private static ModuleRegistry instance;

    private final Context context;
    /**
     * Indexed by id directly, so 9 slots cover ids up to 8; ids 0, 6 and 7 throw.
     */
    private final Object[] modules = new Object[9];

    private ModuleRegistry(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ModuleRegistry get(Context context) {
        if (instance == null) {
            instance = new ModuleRegistry(context);
        }
        return instance;
    }

    /**
     * The application context of the registry, for the static parts of the SDK.
     */
    static Context context() {
        // Needs get to have been called first; before that there is no instance.
        return instance.context;
    }

    /**
     * synchronized, so each module is created only once.
     */
    public synchronized Object getModule(int id) {
        if (modules[id] == null) {
            switch (id) {
                case 1: modules[id] = new AppBlockList(context); break;
                case 2: modules[id] = new UsageModule(context); break;
                case 3: modules[id] = new VpnManager(context); break;
                case 4: modules[id] = EventTracker.getInstance(context); break;
                case 5: modules[id] = new DataEyeStore(context); break;
                case 8: modules[id] = new NotificationMgr(context); break;
                default: throw new IllegalArgumentException("module " + id);
            }
        }
        return modules[id];
    }
}
