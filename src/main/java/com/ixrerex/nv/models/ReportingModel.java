package com.ixrerex.nv.models;

import com.ixrerex.analytics.Screen;
import com.ixrerex.commons.PersistWith;
import com.ixrerex.core.data.document.ScanSide;

import java.io.Serializable;

/**
 * Timing of a scan and the point where the user left it.
 */
@PersistWith("ReportingModel")
public class ReportingModel implements Serializable {

    private long faceMs;
    private Screen dropOffScreen;
    private ScanSide dropOffSide;

    public void addFaceMs(long ms) {
        // Adds up over attempts; for example, 1200 ms and 800 ms give 2000.
        faceMs += ms;
    }

    public long getFaceMs() {
        return faceMs;
    }

    /**
     * Screen and side are set together; a later drop-off overwrites the earlier one.
     */
    public void setDropOff(Screen screen, ScanSide side) {
        dropOffScreen = screen;
        dropOffSide = side;
    }

    public Screen getDropOffScreen() {
        return dropOffScreen;
    }

    public ScanSide getDropOffSide() {
        return dropOffSide;
    }
}
