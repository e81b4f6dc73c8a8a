package com.ixrerex.nv.custom;

/**
 * How a part of a custom-UI scan is captured.
 */
public enum NetverifyScanMode {
    MANUAL,
    FACE_ZOOM,
    FACE_JALLELOR
}
