package com.ixrerex.nv.liveness.extraction;

/**
 * One value per face provider, matching the face modes of NetverifyScanMode.
 */
public enum LivenessType {
    ZOOM,
    JALLELOR
}
