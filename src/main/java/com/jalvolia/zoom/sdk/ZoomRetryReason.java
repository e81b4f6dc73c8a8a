package com.jalvolia.zoom.sdk;

import java.io.Serializable;

/**
 * An enum representing the retry reason for a retry attempt.
 */
public enum ZoomRetryReason implements Serializable {
    GENERIC(0),
    BAD_LIGHTING(1),
    FACE_ANGLE(2),
    BAD_LIGHTING_FAILURE_TO_ACQUIRE(3),
    NOT_AVAILABLE(4);

    /**
     * Explicit numbers are kept apart from ordinal(), so reordering constants does not change
     * getValue(); keep them unique when adding new ones.
     */
    private final int value;

    ZoomRetryReason(int value) {
        this.value = value;
    }

    /**
     * Get the int value that corresponds to this enum match.
     * @return int
     */
    public final int getValue() {
        return value;
    }
}
