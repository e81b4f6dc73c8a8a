/*
 * Wraps a LightingModel that it builds itself and forwards options, distance, status, score and
 * metrics to it; it also turns each frame into a ConnectionState. analyseFrame crops the face and
 * feeds the crop and normalized size to the model. It then passes on the subclass's isLockAllowed
 * answer and checks the model's limits.
 */
package com.jallelor.sdk.lighting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;

import com.jallelor.sdk.cameray.CameraParams;
import com.jallelor.sdk.cameray.DetectorOptions;
import com.jallelor.sdk.core.exception.LightingModelException;
import com.jallelor.sdk.face.model.FaceFeature;
import com.jallelor.sdk.if_.import_.ConnectionState;

import java.util.Map;

public abstract class AbstractLightingDetector implements LightingDetector {
    /**
     * Holds the crop from the most recent analyseFrame call. It is null until a face is seen and
     * becomes null again after any frame without a face.
     */
    private Bitmap faceBitmap;
    final LightingModel detector;
    final LightingListener listener;

    AbstractLightingDetector(Context context, PreviewHost previewHost, LightingListener listener, CameraParams cameraParams) {
        this.detector = new LightingModel(context, previewHost, cameraParams);
        this.listener = listener;
    }

    @Override
    public void setConfig(DetectorOptions detectorOptions) {
        this.detector.setOptions(detectorOptions);
    }

    @Override
    public Bitmap getFaceBitmap() {
        return this.faceBitmap;
    }

    @Override
    public String getStatusText() {
        return this.detector.getStatus();
    }

    @Override
    public final double getLightingScore() {
        return this.detector.computeScore();
    }

    @Override
    public void setFaceDistance(float distance) {
        this.detector.setFaceDistance(distance);
    }

    @Override
    public ConnectionState analyseFrame(Bitmap bitmap, FaceFeature faceFeature) throws LightingModelException {
        // A missing face clears the model's inputs and the stored crop, so data from an earlier
        // frame is not scored.
        if (faceFeature == null) {
            this.detector.setNormalizedSize(null);
            this.detector.setFaceImage(null);
            this.faceBitmap = null;
        } else {
            RectF faceBounds = faceFeature.getFaceBounds();
            float width = faceBounds.right - faceBounds.left;
            // Horizontal margin is also used as the vertical offset of the crop
            int margin = (int) (((double) width) * 0.6d / 2.0d);
            float height = faceBounds.bottom - faceBounds.top;
            // The crop drops 30% of the width from each side and 20% of the height from each end.
            // For a 200x300 box the margin is 60, giving an 80-wide, 180-tall crop that starts 60
            // pixels right of and below the box corner.
            Bitmap crop = BitmapCropper.crop(bitmap, ((int) faceBounds.left) + margin, ((int) faceBounds.top) + margin, ((int) width) - (margin * 2), ((int) height) - (((int) (((double) height) * 0.4d / 2.0d)) * 2));
            this.faceBitmap = crop;
            FaceImage faceImage = new FaceImage(crop);
            this.detector.setNormalizedSize(faceFeature.getNormalizedSize());
            this.detector.setFaceImage(faceImage);
        }
        // This runs on both branches, so the model sees the current lock permission before its
        // checks.
        this.detector.updateLockAllowed(isLockAllowed());
        if (faceFeature == null) {
            return ConnectionState.NO_FACE;
        }
        // The checks run in priority order, so a face that is both too bright and too far reports
        // TOO_BRIGHT.
        if (this.detector.isTooBright()) {
            return ConnectionState.TOO_BRIGHT;
        }
        if (this.detector.isTooFar()) {
            return ConnectionState.TOO_FAR;
        }
        if (this.detector.isTooClose()) {
            return ConnectionState.TOO_CLOSE;
        }
        return ConnectionState.READY;
    }

    @Override
    public synchronized Map<String, Double> getMetrics() {
        return this.detector.collectMetrics();
    }

    protected abstract boolean isLockAllowed();
}
