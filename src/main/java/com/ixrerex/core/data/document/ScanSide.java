package com.ixrerex.core.data.document;

/**
 * A part of a scan: a side of a document or the face.
 */
public enum ScanSide {
    FRONT,
    BACK,
    FACE
}
