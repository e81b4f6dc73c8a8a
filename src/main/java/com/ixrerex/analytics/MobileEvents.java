package com.ixrerex.analytics;

import java.util.UUID;

/**
 * Builds the analytics events that the SDKs record.
 */
public final class MobileEvents {

    private MobileEvents() {
    }

    public static AnalyticsEvent customAlert(UUID sessionId, String name, MetaInfo metaInfo) {
        // The caller's map is changed in place, not copied, and any "name" it held is overwritten.
        MetaInfo info = metaInfo != null ? metaInfo : new MetaInfo();
        info.put("name", name);
        return new AnalyticsEvent(sessionId, "customAlert", info);
    }

    public static AnalyticsEvent pageView(UUID sessionId, Screen screen, MetaInfo metaInfo) {
        MetaInfo info = metaInfo != null ? metaInfo : new MetaInfo();
        // The caller's map gains "screen", replacing any value already under that key.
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
        // The extra value goes into the event's own map after it is built.
        AnalyticsEvent event = userAction(sessionId, screen, action);
        event.metaInfo.put("additionalData", additionalData);
        return event;
    }

    public static AnalyticsEvent networkRequest(UUID sessionId, String name, int statusCode, long durationMs) {
        MetaInfo info = new MetaInfo();
        info.put("name", name);
        // The status and duration are stored boxed, as Integer and Long.
        info.put("status", statusCode);
        info.put("duration", durationMs);
        return new AnalyticsEvent(sessionId, "networkRequest", info);
    }

    public static AnalyticsEvent sdkParameters(UUID sessionId, MetaInfo metaInfo) {
        // AnalyticsEvent turns a null map into an empty one.
        return new AnalyticsEvent(sessionId, "sdkParameters", metaInfo);
    }

    public static AnalyticsEvent sdkLifecycle(UUID sessionId, DismissType dismissType, MetaInfo metaInfo) {
        // Writes "type" into the caller's map itself.
        MetaInfo info = metaInfo != null ? metaInfo : new MetaInfo();
        info.put("type", dismissType);
        return new AnalyticsEvent(sessionId, "sdkLifecycle", info);
    }

    public static AnalyticsEvent mobileDeviceInformation(UUID sessionId, String sdkVersion, String connectedTo, boolean nfcDevice, boolean nfcEnabled, boolean tablet) {
        MetaInfo info = new MetaInfo();
        info.put("sdkVersion", sdkVersion);
        info.put("connectedTo", connectedTo);
        info.put("nfcDevice", nfcDevice);
        info.put("nfcEnabled", nfcEnabled);
        info.put("tablet", tablet);
        return new AnalyticsEvent(sessionId, "mobileDeviceInformation", info);
    }
}
