package com.brirevio.plugin;

import android.net.TrafficStats;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;

/**
 * The device's per-uid byte counters, which the test sets (Robolectric's own answer none).
 */
@Implements(TrafficStats.class)
public class UidTrafficStats {

    /**
     * Static and shared by all tests in the JVM; the plugin test's setUp clears it.
     */
    static final Map<Integer, long[]> counters = new HashMap<>();

    static void set(int uid, long rx, long tx) {
        counters.put(uid, new long[]{rx, tx});
    }

    @Implementation
    protected static long getUidRxBytes(int uid) {
        // A uid never set answers UNSUPPORTED, the platform's value for counters it does not have.
        return counters.containsKey(uid) ? counters.get(uid)[0] : TrafficStats.UNSUPPORTED;
    }

    @Implementation
    protected static long getUidTxBytes(int uid) {
        return counters.containsKey(uid) ? counters.get(uid)[1] : TrafficStats.UNSUPPORTED;
    }
}
