package com.ixrerex.analytics;

import java.util.UUID;

/**
 * Builds the analytics events that the SDKs record.
 */
public final class MobileEvents {

    private MobileEvents() {
    }

    public static AnalyticsEvent customAlert(UUID sessionId, String name, MetaInfo metaInfo) {
        MetaInfo info = metaInfo != null ? metaInfo : new MetaInfo();
        info.put("name", name);
        return new AnalyticsEvent(sessionId, "customAlert", info);
    }

    public static AnalyticsEvent pageView(UUID sessionId, Screen screen, MetaInfo metaInfo) {
        MetaInfo info = metaInfo != null ? metaInfo : new MetaInfo();
        info.put("screen", screen);
        return new AnalyticsEvent(sessionId, "pageView", info);
    }

    public static AnalyticsEvent userAction(UUID sessionId, Screen screen, UserAction action) {
        MetaInfo info = new MetaInfo();
        info.put("screen", screen);
        info.put("action", action);
        return new AnalyticsEvent(sessionId, "userAction", info);
    }

    public static AnalyticsEvent userAction(UUID sessionId, Screen screen, UserAction action, String additionalData) {
        AnalyticsEvent event = userAction(sessionId, screen, action);
        event.metaInfo.put("additionalData", additionalData);
        return event;
    }
}
