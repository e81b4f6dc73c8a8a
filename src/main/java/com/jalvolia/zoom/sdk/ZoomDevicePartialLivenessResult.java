package com.jalvolia.zoom.sdk;

/**
 * An enum representing a partial liveness evaluation result.
 */
public enum ZoomDevicePartialLivenessResult {
    LIVENESS_UNDETERMINED("Liveness Undetermined"),
    PARTIAL_LIVENESS_SUCCESS("Partial Liveness Success");

    /**
     * Text returned by toString; code that needs a stable key should use name() instead.
     */
    private final String displayName;

    ZoomDevicePartialLivenessResult(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Get the display name of this enum item.
     * @return String of display name.
     */
    @Override
    public final String toString() {
        return displayName;
    }
}
