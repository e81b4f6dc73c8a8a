// Stand-in for the bundled copy of Android-SpinKit (not served by Maven Central), whose progress
// views the face-liveness SDK shows.
package com.jalvolia.zoom.sdk.libs;

import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/** Android-SpinKit's sprite base: a drawable drawn in one colour. */
public abstract class IndicatorSprite extends Drawable {

    protected int color;
    protected int alpha = 255;

    public void setColor(int color) {
        this.color = color;
        invalidateSelf();
    }

    public int getColor() {
        return color;
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
