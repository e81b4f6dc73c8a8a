/*
 * Runs SDK startup after device boot on API levels 14 through 25, and may then restart the VPN.
 * onReceive saves the application context in a static field and starts a thread for the boot task.
 * The task records event 58, initializes and starts the SDK, and loads the preferences. If a
 * registration value is stored, it reads a map through reflected calls and starts the VPN for the
 * first matching entry. Any exception in that last part is swallowed, so a failure just leaves the
 * VPN off.
 */
package com.brirevio.vpn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.brirevio.vpn.tracking.EventTracker;

import java.util.AbstractMap;

public class BootCompletedReceiver extends BroadcastReceiver {
    private static final String TAG = "BootCompletedReceiver";
    /**
     * Static so the runnable can read it after onReceive returns; the application context is kept
     * because it outlives the receiver's context.
     */
    private static Context _context = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
                    && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                _context = context.getApplicationContext();

                // onReceive runs on the main thread, so the SDK setup and reflection calls are
                // moved to their own thread.
                new Thread(handelBootTask).start();
            }
        }
    }

    private Runnable handelBootTask = new Runnable() {
        @Override
        public void run() {
            if (_context == null) {
                return;
            }

            EventTracker.getInstance(_context).track(58);
            SdkInitializer.init();
            SdkInitializer.start(_context);

            PrefsStore.init(_context);

            try {
                // 如果app未被初始化,不检测start
                if (PrefsStore.get("lf.de.last_reg", 0L, Long.class).equals(0L)) return;

                Object manager = invoke(474, "\u02ca", new Class<?>[]{Context.class}, null, new Object[]{_context});
                invoke(474, "\u02bc", null, manager, null);
                Object refreshedManager = invoke(474, "\u02ca", new Class<?>[]{Context.class}, null, new Object[]{_context});
                AbstractMap map = (AbstractMap) invoke(474, "\u02cf", null, refreshedManager, null);
                if (map != null && !map.isEmpty()) {
                    for (Object entry : map.values()) {
                        // Only entries whose reflected int field equals 2 are considered; others
                        // are passed over.
                        if (((Class<?>) ClassResolver.resolve('\0', 22, 1012)).getField("\u141d").getInt(entry) == 2) {
                            boolean cancelRequested = (Boolean) invoke(1012, "\u02cb", null, entry, null);
                            if (!cancelRequested) {
                                VpnLauncher.start(_context);
                                // The break means the VPN is started at most once per boot, even
                                // if several entries qualify.
                                break;
                            }
                        }
                    }
                }
            } catch (Exception ex) {
            }
        }
    };

    // Calls a method looked up by name on a class resolved at run time; a failed call rethrows its cause
    private static Object invoke(int classId, String methodName, Class<?>[] parameterTypes, Object target, Object[] args) {
        try {
            return ((Class<?>) ClassResolver.resolve('\0', 22, classId)).getMethod(methodName, parameterTypes)
                    .invoke(target, args);
        } catch (Throwable e) {
            // A failure inside the called method arrives wrapped with the real exception as its
            // cause; lookup failures have no cause and are rethrown as caught.
            Throwable cause = e.getCause();
            throw sneakyThrow(cause != null ? cause : e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
