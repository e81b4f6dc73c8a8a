/*
 * Draws the ID capture viewfinder: an opaque background with a rounded-rectangle hole cleared
 * through it, an outline around the hole, and a horizontal line for passports. Corner radius,
 * stroke width and paints are built in a task posted from the constructor. The frame rectangle is
 * computed on layout or on first request. Nothing but the background is drawn until setIDType
 * marks the frame ready and those paints exist. The stroke paint is shared with the fade tasks,
 * which change its alpha.
 */
package com.jalvolia.zoom.sdk;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Private class.
 *
 * The ID document capture viewfinder frame.
 */
class CaptureFrameView extends View {

    /**
     * Frame bounds in view pixels; null until the first layout or getFrameRect call.
     */
    private RectF frameRect;

    /**
     * Fills the frame with the CLEAR transfer mode, so the background shows through there as
     * transparent.
     */
    private Paint clearPaint;

    // Package-visible so the fade tasks can change its transparency.
    Paint strokePaint;

    Context context;
    private boolean frameReady = false;
    /**
     * Lets getFrameRect compute the rectangle once without redoing it; onLayout always recomputes
     * regardless of this flag.
     */
    private boolean layoutDone = false;
    private float lineY;
    private int cornerRadius;
    private int strokeWidth;
    private ZoomIDType idType = ZoomIDType.ID_CARD;

    public CaptureFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        post(new Runnable() {
            @Override
            public void run() {
                // A configured value of -1 selects the default radius of 12.
                final int customCornerRadius = (ZoomSDK.currentCustomization.idScanCustomization.captureFrameCornerRadius == -1 ? 12 : ZoomSDK.currentCustomization.idScanCustomization.captureFrameCornerRadius);
                float rawCornerRadius = customCornerRadius;
                float screenRatio = ScreenUtils.getScreenAspectRatio() / (1920 / 1080f);
                // Scales by screen width over dpToPx(340) and by the aspect ratio relative to
                // 1920/1080. For example, when the width equals dpToPx(340) and the aspect ratio
                // equals 1920/1080, the factor is 1, so the default 12 becomes dpToPx(12) times
                // sizeRatio.
                rawCornerRadius = rawCornerRadius * (Resources.getSystem().getDisplayMetrics().widthPixels / DimensionUtils.dpToPx(340) * screenRatio);
                cornerRadius = Math.round(DimensionUtils.dpToPx(Math.round(rawCornerRadius)) * ZoomSDK.currentCustomization.frameCustomization.sizeRatio);

                final int customStrokeWidth = ZoomSDK.currentCustomization.idScanCustomization.captureFrameStrokeWidth == -1 ? 2 : ZoomSDK.currentCustomization.idScanCustomization.captureFrameStrokeWidth;
                // A non-zero configured width never rounds below 1 before conversion. With width 2
                // and a scale factor of 0.2, round(0.4) is 0, and max(1, 0) gives 1; a configured
                // 0 stays 0.
                final int strokeWidthBase = customStrokeWidth == 0 ? 0 : 1;
                float rawStrokeWidth = customStrokeWidth;
                float strokeScreenRatio = ScreenUtils.getScreenAspectRatio() / (1920 / 1080f);
                rawStrokeWidth = rawStrokeWidth * (Resources.getSystem().getDisplayMetrics().widthPixels / DimensionUtils.dpToPx(340) * strokeScreenRatio);
                strokeWidth = Math.round(DimensionUtils.dpToPx(Math.max(strokeWidthBase, Math.round(rawStrokeWidth))) * ZoomSDK.currentCustomization.frameCustomization.sizeRatio);

                setLayerType(LAYER_TYPE_SOFTWARE, null);
                clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                clearPaint.setStyle(Paint.Style.FILL);
                clearPaint.setAlpha(0);
                clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

                // The later setLayerType call replaces the software layer set above, so the view
                // ends with a hardware layer.
                setLayerType(LAYER_TYPE_HARDWARE, null);
                strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                strokePaint.setStyle(Paint.Style.STROKE);
                strokePaint.setStrokeWidth(Math.round(strokeWidth));
                strokePaint.setColor(ZoomThemeUtils.getCaptureFrameStrokeColor(context));
            }
        });

    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int captureBackgroundColor = ZoomThemeUtils.getCaptureBackgroundColor(context);
        //in case Capture View is transparent, we draw background with opaque color
        canvas.drawColor(Color.argb(255, Color.red(captureBackgroundColor), Color.green(captureBackgroundColor), Color.blue(captureBackgroundColor)));

        //we dont draw frame until we know ID type
        if (frameReady && frameRect != null && clearPaint != null && strokePaint != null) {
            //clear the inside of the frame to transparent
            canvas.drawRoundRect(frameRect, cornerRadius, cornerRadius, clearPaint);

            // Drawn after the clear, so the clear cannot erase the half of the stroke that lies
            // inside the rectangle.
            canvas.drawRoundRect(frameRect, cornerRadius, cornerRadius, strokePaint);

            //for passports, we show a line at about 83% of frame height
            if (idType == ZoomIDType.PASSPORT) {
                // lineY is set by updateFrameLayout at 83.33% of the frame height below its top.
                canvas.drawLine(frameRect.left, lineY, frameRect.left + frameRect.width(), lineY, strokePaint);
            }
        }
    }

    /**
     * Fixes the frame style and allows drawing; postInvalidate lets this be called from any
     * thread.
     */
    public void setIDType(ZoomIDType idType) {
        this.idType = idType;

        //now we have the ID type and we can start drawing frame
        frameReady = true;

        postInvalidate();
    }

    /**
     * Computes the rectangle on demand if no layout has happened yet; the size then comes from the
     * view's current width and height, which are 0 before the first layout.
     */
    public final RectF getFrameRect() {
        if (frameRect == null) {
            updateFrameLayout(false);
        }

        return frameRect;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Forces a recompute on every layout so the frame follows size changes.
        updateFrameLayout(true);
    }

    private void updateFrameLayout(boolean forceUpdate) {
        if (layoutDone && !forceUpdate) {
            return;
        }

        layoutDone = true;

        int w = getWidth();
        int h = getHeight();
        float inset = DimensionUtils.dpToPx(20);
        float screenRatio = ScreenUtils.getScreenAspectRatio() / (1920 / 1080f);
        inset = Math.round(inset * (Resources.getSystem().getDisplayMetrics().widthPixels / DimensionUtils.dpToPx(340) * screenRatio) * ZoomSDK.currentCustomization.frameCustomization.sizeRatio);
        // The inset comes from dpToPx(20) with the same width, aspect and sizeRatio scaling as the
        // corner radius. The frame spans the width minus two insets, its height is 0.632 of that
        // span, and it is centered vertically. For w=1000, h=2000 and an inset of 40: span 920,
        // height 581.44, y 709.28, rect (40, 709.28, 960, 1290.72), and lineY is 709.28 +
        // round(484.51) = 1194.28.
        float height = (w - 2f * inset) * 0.632f;
        float y = (h - height) / 2f;
        frameRect = new RectF();
        frameRect.set(inset, y, w - inset, h - y);
        lineY = frameRect.top + Math.round(frameRect.height() * 0.8333f);
    }
}
