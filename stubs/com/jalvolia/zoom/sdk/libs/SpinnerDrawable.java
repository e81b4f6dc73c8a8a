// Stand-in for the bundled copy of Android-SpinKit (not served by Maven Central), whose progress
// views the face-liveness SDK shows.
package com.jalvolia.zoom.sdk.libs;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;

/** Android-SpinKit's spinner: a three-quarter arc in the sprite's colour that turns once a second. */
public class SpinnerDrawable extends IndicatorSprite {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float stroke = Math.max(2f, Math.min(bounds.width(), bounds.height()) / 10f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(color);
        paint.setAlpha(alpha);
        RectF oval = new RectF(bounds);
        oval.inset(stroke, stroke);
        float start = (SystemClock.uptimeMillis() % 1000) * 0.36f;
        canvas.drawArc(oval, start, 270f, false, paint);
        invalidateSelf();
    }
}
