package com.ixrerex.nv.liveness.extraction;

import com.ixrerex.commons.PersistWith;

import java.io.Serializable;

/**
 * The outcome of the face liveness step: provider, face map, session and audit trail frames.
 */
@PersistWith("LivenessDataModel")
public class LivenessDataModel implements Serializable {

    private LivenessType type;
    /**
     * The arrays are stored and returned as given, without copying, so callers share them.
     */
    private byte[] faceMap;
    private String sessionId;
    private String[] frames;
    /**
     * Stays false until set.
     */
    private boolean passed;

    public LivenessType getType() {
        return type;
    }

    public void setType(LivenessType type) {
        this.type = type;
    }

    public byte[] getFaceMap() {
        return faceMap;
    }

    public void setFaceMap(byte[] faceMap) {
        this.faceMap = faceMap;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String[] getFrames() {
        return frames;
    }

    public void setFrames(String[] frames) {
        this.frames = frames;
    }

    public boolean isPassed() {
        return passed;
    }

    public void setPassed(boolean passed) {
        this.passed = passed;
    }
}
