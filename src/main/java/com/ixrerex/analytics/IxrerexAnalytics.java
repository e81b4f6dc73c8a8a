package com.ixrerex.analytics;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixrerex.core.network.ApiCall;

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
    private static String scanReference;
    private static Filter filter;
    private static boolean unlocked;

    private IxrerexAnalytics() {
    }

    public static synchronized UUID getSessionId() {
        // Made on first request, so the first call after shutdown starts a new id.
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
        // Returns a copy, so callers can iterate it while events are still being added.
        return new ArrayList<>(events);
    }

    /**
     * Ends the session: its events are dropped and the next event starts a new session id.
     */
    public static synchronized void shutdown() {
        // Only events and the id are reset; scanReference, filter and unlocked keep their values.
        events.clear();
        sessionId = null;
    }

    /**
     * Starts a new session with a new session id.
     */
    public static synchronized void start() {
        // shutdown clears the id first, so getSessionId is bound to make a fresh one.
        shutdown();
        getSessionId();
    }

    /**
     * The session's events may be reported from now on, with the backend folder and user agent of
     * the SDK; the analytics backend is not part of this build, so they stay collected here.
     */
    public static synchronized void unlock(Context context, ApiCall.DynamicProvider provider, String folder, String userAgent) {
        unlocked = true;
    }

    public static synchronized void setScanReference(String reference) {
        scanReference = reference;
    }

    public static synchronized void setFilter(Filter sessionFilter) {
        filter = sessionFilter;
    }

    /**
     * Ends the session and then runs the callback on the main thread.
     */
    public static void destroy(Runnable callback) {
        finish(callback);
    }

    /**
     * Drops the session's events and then runs the callback on the main thread.
     */
    public static void finish(Runnable callback) {
        // Unlike shutdown, this keeps the session id and resets the other state.
        synchronized (IxrerexAnalytics.class) {
            events.clear();
            scanReference = null;
            filter = null;
            unlocked = false;
        }
        // Posted after the lock is released, so the callback never runs while holding it. It runs
        // later even when called on the main thread.
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
