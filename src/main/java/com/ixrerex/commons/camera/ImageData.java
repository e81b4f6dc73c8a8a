package com.ixrerex.commons.camera;

import com.ixrerex.commons.enums.ScreenAngle;
import com.ixrerex.commons.utils.FileUtil;

import java.io.Serializable;

/**
 * An image taken for a scan part, kept encrypted in a file, with how it was taken.
 */
public class ImageData implements Serializable {

    public enum CameraPosition {
        FRONT,
        BACK
    }

    private CameraPosition cameraPosition = CameraPosition.BACK;
    private ScreenAngle orientationMode = ScreenAngle.PORTRAIT;
    private boolean flashMode;
    private float focusConfidence;
    private Size imageSize;
    private String imagePath;

    public void setCameraPosition(CameraPosition cameraPosition) {
        this.cameraPosition = cameraPosition;
    }

    public void setOrientationMode(ScreenAngle orientationMode) {
        this.orientationMode = orientationMode;
    }

    public void setFlashMode(boolean flashMode) {
        this.flashMode = flashMode;
    }

    public float getFocusConfidence() {
        return focusConfidence;
    }

    public void setFocusConfidence(float focusConfidence) {
        this.focusConfidence = focusConfidence;
    }

    public void setImageSize(Size imageSize) {
        this.imageSize = imageSize;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    /**
     * The image's bytes, decrypted with the session key; null when no image was saved.
     */
    public byte[] getImageData(byte[] sessionKey) {
        try {
            return imagePath == null ? null : FileUtil.readFile(imagePath, sessionKey);
        } catch (Exception e) {
            return null;
        }
    }
}
