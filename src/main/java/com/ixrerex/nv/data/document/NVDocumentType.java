package com.ixrerex.nv.data.document;

import com.ixrerex.core.data.document.ScanSide;

/**
 * Document types that can be preselected for a verification, with the sides that are scanned of each.
 */
public enum NVDocumentType {
    PASSPORT(ScanSide.FRONT),
    IDENTITY_CARD(ScanSide.FRONT, ScanSide.BACK);

    private final ScanSide[] sides;

    NVDocumentType(ScanSide... sides) {
        this.sides = sides;
    }

    /**
     * The enum's own array is returned without copying, so callers must not change it.
     */
    public ScanSide[] getSides() {
        return sides;
    }
}
