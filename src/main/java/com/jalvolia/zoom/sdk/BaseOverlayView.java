package com.jalvolia.zoom.sdk;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A full-screen overlay with the face oval: the background oval clears the overlay where the face
 * goes, the fill oval tints it, the stroke oval outlines it. The oval takes the frame's share of
 * the width (frameCustomization.sizeRatio) and is centered.
 */
abstract class BaseOverlayView extends View {

    // The oval's width over the view's width before sizeRatio, and its height over its width.
    private static final float OVAL_WIDTH_RATIO = 0.65f;
    private static final float OVAL_ASPECT = 1.3f;

    RectF backgroundOvalRect;
    RectF fillOvalRect;
    RectF strokeOvalRect;
    Paint backgroundOvalPaint;
    Paint strokePaint;

    BaseOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);

        backgroundOvalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundOvalPaint.setStyle(Paint.Style.FILL);
        backgroundOvalPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        // The width is read once here; updateOvalLayout insets by whatever the paint holds at
        // layout time.
        strokePaint.setStrokeWidth(ZoomThemeUtils.getStrokeWidth());
        strokePaint.setColor(ZoomThemeUtils.getStrokeColor(context));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Until the first size change with two nonzero sides, the three oval rects stay null.
        updateOvalLayout(false);
    }

    /**
     * Works the three oval rectangles out from the view's size; invalidate redraws them at once.
     */
    void updateOvalLayout(boolean invalidate) {
        final int width = getWidth();
        final int height = getHeight();
        // With a zero side the rects keep their previous values, which are null before the first
        // real layout.
        if (width == 0 || height == 0) {
            return;
        }
        // Example: 1080 x 1920 with sizeRatio 1.0 gives a 702 x 912.6 oval at left 189, top 503.7.
        // sizeRatio is read here, so a new customization only shows after another layout pass.
        final float ovalWidth = width * OVAL_WIDTH_RATIO * ZoomSDK.currentCustomization.frameCustomization.sizeRatio;
        final float ovalHeight = ovalWidth * OVAL_ASPECT;
        final float left = (width - ovalWidth) / 2f;
        final float top = (height - ovalHeight) / 2f;

        backgroundOvalRect = new RectF(left, top, left + ovalWidth, top + ovalHeight);
        fillOvalRect = new RectF(backgroundOvalRect);
        final float halfStroke = strokePaint.getStrokeWidth() / 2f;
        strokeOvalRect = new RectF(backgroundOvalRect);
        // Inset by half the stroke width, so the stroke, which is drawn centred on its path, stays
        // inside the cleared oval.
        strokeOvalRect.inset(halfStroke, halfStroke);

        if (invalidate) {
            invalidate();
        }
    }
}
