package com.jalvolia.zoom.sdk;

/**
 * An enum representing the result of an image set verification.
 */
public enum ZoomExternalImageSetVerificationResult {
    COULD_NOT_DETERMINE_MATCH("Could not determine match"),
    LOW_CONFIDENCE_MATCH("Low confidence match"),
    MATCH("Match");

    /**
     * Human-readable label only; declaration order runs from weakest to strongest match, so
     * ordinal comparisons depend on it.
     */
    private final String displayName;

    ZoomExternalImageSetVerificationResult(String displayName) {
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
