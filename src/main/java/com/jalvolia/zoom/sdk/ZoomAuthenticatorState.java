package com.jalvolia.zoom.sdk;

/**
 * An enum representing the final state of an authentication attempt.
 */
public enum ZoomAuthenticatorState {
    COMPLETED("Completed"),
    FAILED("Failed"),
    CANCELLED("Cancelled"),
    UNUSED("Unused");

    /**
     * Display text returned by toString; the enum name itself is unaffected, so valueOf still
     * expects COMPLETED and friends.
     */
    private final String displayName;

    ZoomAuthenticatorState(String displayName) {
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
