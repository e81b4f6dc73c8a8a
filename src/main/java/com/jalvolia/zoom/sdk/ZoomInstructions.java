/*
 * Mutable holder of three public int image fields, each zero unless set through the three-argument
 * constructor or directly.
 */
package com.jalvolia.zoom.sdk;

public class ZoomInstructions {
    public int genericImage = 0;
    public int badLightingImage = 0;
    public int badAngleImage = 0;

    public ZoomInstructions() {}

    public ZoomInstructions(int genericImage, int badLightingImage, int badAngleImage) {
        this.genericImage = genericImage;
        this.badLightingImage = badLightingImage;
        this.badAngleImage = badAngleImage;
    }
}
