package com.ixrerex.nv.models;

import com.ixrerex.core.data.document.ScanSide;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The parts of the selected scan in order; the active part is the first one not scanned yet.
 */
public class UploadModel implements Serializable {

    private final ArrayList<NVScanPartModel> parts = new ArrayList<>();

    public void addPart(ScanSide side) {
        // The index is the part's position when added, so the first part gets 0.
        parts.add(new NVScanPartModel(side, parts.size()));
    }

    public List<NVScanPartModel> getParts() {
        return parts;
    }

    /**
     * Parts are checked in insertion order. Returns null when every part is scanned or there are
     * no parts.
     */
    public NVScanPartModel getActivePart() {
        for (NVScanPartModel part : parts) {
            if (!part.isScanned()) {
                return part;
            }
        }
        return null;
    }

    public boolean allPartsScanned() {
        // Also true for an empty list.
        return getActivePart() == null;
    }

    public void replace(ScanSide side, NVScanPartModel part) {
        for (int i = 0; i < parts.size(); i++) {
            // Only the first part with that side is replaced; nothing changes when none matches.
            if (parts.get(i).getSideToScan() == side) {
                parts.set(i, part);
                return;
            }
        }
    }
}
