package com.ixrerex.commons.enums;

public enum ScreenAngle {
    PORTRAIT,
    LANDSCAPE,
    INVERTED_PORTRAIT,
    INVERTED_LANDSCAPE
}
