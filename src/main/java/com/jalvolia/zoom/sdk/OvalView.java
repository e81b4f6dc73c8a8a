/*
 * Draws the themed background drawable and, once drawing is switched on, three stacked ovals
 * (background, fill and stroke) through a translation matrix that can slide them in from the
 * right. The drawable is created and sized on layout, and the fill paint in a task posted from the
 * constructor. The oval rectangles and other paints come from the base overlay view. Until the
 * drawable exists, only an opaque background color is drawn. The package-visible drawable and
 * paints are what the fade and color animations change.
 */
package com.jalvolia.zoom.sdk;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;

class OvalView extends BaseOverlayView {

    /**
     * Translation applied to the ovals only; the background drawable is drawn before the matrix is
     * concatenated.
     */
    private Matrix matrix = new Matrix();
    private float[] matrixValues = new float[9];

    /**
     * Horizontal start offset of the slide: screen width times sizeRatio.
     */
    private float travelDistance = 0;
    private float translateX = 0;
    private boolean animating = false;

    // Package-visible so the animations can change its transparency and color filter.
    Drawable drawable;
    public Paint ovalPaint;

    /**
     * -1 until the first layout, which tells onLayout not to recompute the ovals that time.
     */
    private int lastWidth = -1;

    //Context used to look up theme colors and the background drawable
    Context context;

    public OvalView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        post(new Runnable() {
            @Override
            public void run() {
                setLayerType(LAYER_TYPE_HARDWARE, null);
                ovalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                ovalPaint.setStyle(Paint.Style.FILL);
                ovalPaint.setColor(ZoomThemeUtils.getReadyOvalFillColor(context));
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(drawable != null) {
            drawable.draw(canvas);

            if(animating && backgroundOvalRect != null && strokeOvalRect != null && fillOvalRect != null && ovalPaint != null && backgroundOvalPaint != null && strokePaint != null) {
                // Concatenated after the drawable is drawn, so only the ovals move with the slide.
                canvas.concat(matrix);
                canvas.drawOval(backgroundOvalRect, backgroundOvalPaint);
                canvas.drawOval(fillOvalRect, ovalPaint);
                canvas.drawOval(strokeOvalRect, strokePaint);
            }
        }
        else {
            final int opaqueBackgroundColor = ZoomThemeUtils.getOpaqueBackgroundColor(context);
            //in case OvalView is transparent, we draw background with opaque color
            canvas.drawColor(Color.argb(255, Color.red(opaqueBackgroundColor), Color.green(opaqueBackgroundColor), Color.blue(opaqueBackgroundColor)));
        }
    }

    public final void startSlideAnimation() {
        animating = true;
        travelDistance = (getResources().getDisplayMetrics().widthPixels);
        travelDistance = (float)(travelDistance * ZoomSDK.currentCustomization.frameCustomization.sizeRatio);

        // Places the ovals a full travel distance to the right before the first slide frame is
        // posted.
        matrix.setTranslate(travelDistance, 0);

        @SuppressWarnings("WeakerAccess")
        final class SlideAnimation implements ValueAnimator.AnimatorUpdateListener, Runnable {

            private OvalView view;


            SlideAnimation(OvalView view) {
                this.view = view;
            }

            @Override
            public final void run() {
                final ValueAnimator animator = ObjectAnimator.ofFloat(view.travelDistance, 0);
                animator.setInterpolator(new DecelerateInterpolator());

                animator.setDuration(800);
                animator.addUpdateListener(this);
                animator.start();
            }

            @Override
            public final void onAnimationUpdate(ValueAnimator animation) {
                //we can't translate the matrix if it's null
                if (view.matrix == null) {
                    return;
                }
                view.matrix.getValues(view.matrixValues);
                // translateLeft is how far the ovals have already moved, and translateTop is how
                // far they should have moved by the interpolated fraction; the difference is
                // applied leftward. With travelDistance 1000, fraction 0.5 moves them from 1000 to
                // 500. Fraction 0.8 then applies -(800 - 500) = -300, leaving 200, and fraction 1
                // leaves 0.
                final float translateLeft = view.travelDistance - view.matrixValues[2];
                final float translateTop = animation.getAnimatedFraction() * view.travelDistance;
                view.translateX = -(translateTop - translateLeft);
                view.matrix.postTranslate(view.translateX, 0);
                view.postInvalidateOnAnimation();
            }

        }

        // Slide the ovals in from the right edge back to their resting place.
        post(new SlideAnimation(this));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        final int width = getWidth();

        // Bounds are refreshed only when the width changes; a change in height alone keeps the
        // previous bounds.
        if(width != lastWidth) {
            if (drawable == null) {
               drawable = ZoomThemeUtils.getBackgroundDrawable(context);
               drawable.setAlpha(255);
            }

            drawable.setBounds(0, 0, getWidth(), getHeight());

            // Recompute the oval layout when the width changes after the first layout.
            if(lastWidth != -1) {
                updateOvalLayout(true);
            }

            lastWidth = width;
        }
    }

    public final void startDrawing() {
        animating = true;
        postInvalidate();
    }

}
