package com.ixrerex.analytics;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Which analytics events (by id) a session reports: a white list or a black list, with a payload
 * that replaces an event's own.
 */
public class Filter {

    public enum Mode {
        WHITELIST,
        BLACKLIST
    }

    private final Mode mode;
    private final Set<Integer> eventIds = new HashSet<>();
    private final Map<Integer, String> payloads = new HashMap<>();

    public Filter(Mode mode) {
        this.mode = mode;
    }

    /**
     * Ids are held as a set, so adding one twice has no effect.
     */
    public void add(int... ids) {
        for (int id : ids) {
            eventIds.add(id);
        }
    }

    public void setPayloadForEvent(int id, String payload) {
        // A later payload for the same id replaces the earlier one.
        payloads.put(id, payload);
    }
}
