package com.ixrerex.commons.enums;

public enum ScreenAngle {
    PORTRAIT,
    LANDSCAPE
}
