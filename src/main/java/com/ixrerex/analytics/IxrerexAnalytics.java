package com.ixrerex.analytics;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Collects the analytics events of the running SDK session under one session id. The events stay
 * in memory on the device: nothing sends them.
 */
public final class IxrerexAnalytics {

    private static UUID sessionId;
    private static final List<AnalyticsEvent> events = new ArrayList<>();

    private IxrerexAnalytics() {
    }

    public static synchronized UUID getSessionId() {
        if (sessionId == null) {
            sessionId = UUID.randomUUID();
        }
        return sessionId;
    }

    public static synchronized void add(AnalyticsEvent event) {
        if (event != null) {
            events.add(event);
        }
    }

    public static synchronized List<AnalyticsEvent> getEvents() {
        return new ArrayList<>(events);
    }

    /**
     * Ends the session: its events are dropped and the next event starts a new session id.
     */
    public static synchronized void shutdown() {
        events.clear();
        sessionId = null;
    }
}
