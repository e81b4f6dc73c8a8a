/*
 * Computes, from a crop rectangle inside the camera frame and the display size, a preview scale
 * and normalized X and Y offsets for placing the preview in the view. Until computeOffsets runs,
 * the getters return the defaults: scale 1 and both offsets 0.5.
 */
package com.jallelor.sdk.preview.fit;

import android.graphics.Rect;

import com.jallelor.sdk.cameray.CameraSize;
import com.jallelor.sdk.preview.display.DisplayInfo;

public class PreviewFitter {
    private float previewScale = 1.0F;
    private float cropScale = 1.0F;
    private float offsetX = 0.5F;
    private float offsetY = 0.5F;

    private int getViewWidth() {
        return DisplayInfo.getWidth();
    }

    private int getViewHeight() {
        return DisplayInfo.getHeight();
    }

    /**
     * Calculates how the preview will be scaled and cropped.
     *
     * @param cropRect   Applied rectangle to scale.
     * @param cameraSize Camera preview size.
     */
    public void computeOffsets(Rect cropRect, CameraSize cameraSize) {
        // Camera height over crop height, for example 1080 / 540 gives 2; a zero-height crop
        // yields float infinity.
        setPreviewScale((float) cameraSize.getHeight() / cropRect.height());

        float camRatio = (float) cameraSize.getWidth() / cameraSize.getHeight();
        float viewRatio = (float) getViewWidth() / getViewHeight();
        float moveX;
        float moveY = 0.5F;
        // A 1920x1080 camera (ratio 1.78) on a 1080x1920 view (0.5625) takes this branch.
        if (viewRatio < camRatio) {
            // Camera frame is wider than the view
            moveX = 0.0F;
            // The X offset is 0 when the crop touches the left edge, 1 when it spans to the right
            // edge, and 0.5 otherwise.
            if (cropRect.left != 0) {
                if (cropRect.right == cameraSize.getWidth()) {
                    moveX = 1.0F;
                } else {
                    moveX = 0.5F;
                }
            }
            // Half the share of view height left uncovered when the frame is fitted to the view
            // width; view 1000x1000 with camera 2000x1000 gives (1000 - 500) / 2000 = 0.25.
            float delta = (getViewHeight() - cameraSize.getHeight() * 1.0F * getViewWidth() / cameraSize.getWidth()) / (getViewHeight() * 2.0F);
            if (cropRect.top == 0) {
                moveY = 1.0F - delta;
            } else if (cropRect.bottom == cameraSize.getHeight()) {
                moveY = delta;
            }
        } else {
            moveY = 0.0F;
            if (cropRect.top == 0) {
                moveY = 1.0F;
            } else if (cropRect.bottom != cameraSize.getHeight()) {
                moveY = 0.5F;
            }
            // The same margin measured across the width when the frame is fitted to the view
            // height.
            moveX = (getViewWidth() - cameraSize.getWidth() * 1.0F * getViewHeight() / cameraSize.getHeight()) / (getViewWidth() * 2.0F);
            if (cropRect.left != 0) {
                if (cropRect.right == cameraSize.getWidth()) {
                    moveX = 1.0F - moveX;
                } else {
                    moveX = 0.5F;
                }
            }
        }
        setOffsetY(moveY);
        setOffsetX(moveX);
    }

    /**
     * Both scales are always set together, so getCropScale equals getPreviewScale.
     */
    private void setPreviewScale(float previewScale) {
        this.previewScale = previewScale;
        this.cropScale = previewScale;
    }

    public float getCropScale() {
        return cropScale;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    public float getPreviewScale() {
        return previewScale;
    }

    public float getOffsetY() {
        return offsetY;
    }
}
