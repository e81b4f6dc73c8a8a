/*
 * Drives capture through a lock cycle. setLocked records when the lock state changed and resets
 * the model on locking, and analyseFrame measures the time since that change. While locked, each
 * frame gets the base analysis, and the listener is asked to unlock once the face is lost or the
 * lighting has been stable. While unlocked, the listener is told a photo is ready.
 */
package com.jallelor.sdk.lighting;

import android.content.Context;
import android.graphics.Bitmap;

import com.jallelor.sdk.cameray.CameraParams;
import com.jallelor.sdk.core.exception.LightingModelException;
import com.jallelor.sdk.face.model.FaceFeature;
import com.jallelor.sdk.logging.IPLog;
import com.jallelor.sdk.if_.import_.ConnectionState;

import java.util.Map;

public class LegacyLightingDetector extends AbstractLightingDetector {
    private static final String TAG = "try";
    private boolean locked;
    /**
     * Millisecond timestamp of the last setLocked call; analyseFrame subtracts it to get the time
     * spent in the current state.
     */
    private long lockChangedAt;
    /**
     * Set when a locked frame finds stable lighting, so the next unlocked frame fires onPhotoReady
     * even without a face. It is cleared once the photo is signalled.
     */
    private boolean shouldCapture;

    LegacyLightingDetector(Context context, PreviewHost previewHost, LightingListener lightingListener, CameraParams cameraParams) {
        super(context, previewHost, lightingListener, cameraParams);
        this.locked = false;
        this.shouldCapture = false;
        this.lockChangedAt = 0;
        IPLog.d(TAG, "Started LEGACY lighting detector");
    }

    private void resetLighting() {
        this.detector.resetState();
    }

    private boolean isLightingStable(long elapsed) throws LightingModelException {
        return this.detector.isStableFor(elapsed);
    }

    @Override
    public void setLocked(boolean locked) {
        this.locked = locked;
        this.lockChangedAt = System.currentTimeMillis();
        if (locked) {
            resetLighting();
        }
    }

    @Override
    public ConnectionState analyseFrame(Bitmap bitmap, FaceFeature faceFeature) throws LightingModelException {
        // Time since the last lock change; for example, a change 1500 ms ago is logged as 1.5s.
        long currentTimeMillis = System.currentTimeMillis() - this.lockChangedAt;
        String str = TAG;
        StringBuilder sb = new StringBuilder();
        sb.append("Legacy: FRAME ");
        sb.append(this.locked ? "LOCKED" : "UNLOCKED");
        sb.append(" for ");
        sb.append(((double) currentTimeMillis) / 1000.0d);
        sb.append("s");
        IPLog.d(str, sb.toString());
        if (this.locked) {
            ConnectionState analyseFrame = super.analyseFrame(bitmap, faceFeature);
            if (faceFeature == null) {
                IPLog.d(str, "Legacy: NO FACE UNLOCK...");
                // Only the listener is told to unlock; the locked flag changes only through
                // setLocked.
                this.listener.onLockChanged(false);
            } else if (isLightingStable(currentTimeMillis)) {
                IPLog.d(str, "Legacy: SHOULD UNLOCK...");
                this.shouldCapture = true;
                this.listener.onLockChanged(false);
            }
            return analyseFrame;
        }
        if (faceFeature != null || this.shouldCapture || isUnlockDue(currentTimeMillis)) {
            IPLog.d(str, "Legacy: PHOTO");
            this.shouldCapture = false;
            this.listener.onPhotoReady();
        }
        // Unlocked frames return null rather than a ConnectionState.
        return null;
    }

    private boolean isUnlockDue(long elapsed) throws LightingModelException {
        return this.detector.shouldUnlock(elapsed);
    }

    @Override
    public synchronized Map<String, Double> getMetrics() {
        Map<String, Double> metrics;
        metrics = super.getMetrics();
        // Adds a fixed ld entry of 0.0 to the map that the model returns.
        metrics.put("ld", 0.0);
        return metrics;
    }

    @Override
    protected boolean isLockAllowed() {
        return true;
    }
}
