package com.ixrerex.analytics;

import java.util.UUID;

/**
 * One analytics event of an SDK session.
 */
public class AnalyticsEvent {

    public final UUID sessionId;
    public final String type;
    public final MetaInfo metaInfo;
    /**
     * Set when the event is built, not when it is added to IxrerexAnalytics.
     */
    public final long timestamp = System.currentTimeMillis();

    public AnalyticsEvent(UUID sessionId, String type, MetaInfo metaInfo) {
        this.sessionId = sessionId;
        this.type = type;
        // A null map is replaced, so metaInfo is never null.
        this.metaInfo = metaInfo != null ? metaInfo : new MetaInfo();
    }

    @Override
    public String toString() {
        return type + metaInfo;
    }
}
