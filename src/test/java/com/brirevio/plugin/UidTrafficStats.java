package com.brirevio.plugin;

import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.INetworkStatsService;
import android.net.NetworkTemplate;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The device's per-uid network statistics, which the test sets (Robolectric has no statistics
 * service): a uid's bytes are one mobile bucket.
 */
@Implements(NetworkStatsManager.class)
public class UidTrafficStats {

    static final Map<Integer, long[]> counters = new HashMap<>();

    /** Forgets every uid's bytes and publishes the statistics service, which Robolectric does not. */
    static void reset() {
        counters.clear();
        ShadowServiceManager.addBinderService(Context.NETWORK_STATS_SERVICE, INetworkStatsService.class,
                ReflectionHelpers.createNullProxy(INetworkStatsService.class));
    }

    static void set(int uid, long rx, long tx) {
        counters.put(uid, new long[]{rx, tx});
    }

    @Implementation
    protected NetworkStats queryDetailsForUid(int networkType, String subscriberId, long startTime, long endTime, int uid) {
        NetworkStats stats = Shadow.newInstance(NetworkStats.class,
                new Class<?>[]{Context.class, NetworkTemplate.class, int.class, long.class, long.class, INetworkStatsService.class},
                new Object[]{null, null, 0, startTime, endTime, null});
        if (networkType == ConnectivityManager.TYPE_MOBILE && counters.containsKey(uid)) {
            Shadow.<Buckets>extract(stats).left.add(counters.get(uid));
        }
        return stats;
    }

    /** A query's answer: its buckets, each handed out once. */
    @Implements(NetworkStats.class)
    public static class Buckets {
        final List<long[]> left = new ArrayList<>();

        @Implementation
        protected void __constructor__(Context context, NetworkTemplate template, int flags, long startTimestamp,
                                       long endTimestamp, INetworkStatsService statsService) {
        }

        @Implementation
        protected boolean getNextBucket(NetworkStats.Bucket bucket) {
            if (left.isEmpty()) {
                return false;
            }
            long[] bytes = left.remove(0);
            ReflectionHelpers.setField(bucket, "mRxBytes", bytes[0]);
            ReflectionHelpers.setField(bucket, "mTxBytes", bytes[1]);
            return true;
        }

        @Implementation
        protected void close() {
        }
    }
}
