package com.jalvolia.zoom.sdk;

/**
 * What the session shows after a FaceMap was accepted: no ID Scan, the ID type selection, or the
 * capture of a chosen ID type.
 */
public enum ZoomIDScanNextStep {
    SKIP,
    SELECTION_SCREEN,
    SELECT_ID_CARD,
    SELECT_PASSPORT
}
