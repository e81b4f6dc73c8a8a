package com.jalvolia.zoom.sdk;

/**
 * The animation that a session screen leaves with.
 */
public enum ZoomExitAnimationStyle {
    NONE,
    RIPPLE_IN,
    RIPPLE_OUT,
    CIRCLE_FADE
}
