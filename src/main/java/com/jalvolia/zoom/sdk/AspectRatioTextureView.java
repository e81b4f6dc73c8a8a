/*
 * A TextureView that sizes itself from a stored width-to-height ratio. setAspectRatio records the
 * two terms and requests layout, and onMeasure applies them on the next pass, falling back to the
 * raw spec sizes whenever either term is zero.
 */
package com.jalvolia.zoom.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

final class AspectRatioTextureView extends TextureView {
    private int aspectHeight = 0;
    private int aspectWidth = 0;

    public AspectRatioTextureView(Context context) {
        this(context, null);
    }

    public AspectRatioTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AspectRatioTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Both terms are checked before anything is stored; a zero term disables the ratio rather than
     * failing.
     */
    public final void setAspectRatio(int width, int height) {
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Size cannot be negative.");
        }
        this.aspectWidth = width;
        this.aspectHeight = height;
        requestLayout();
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int i = this.aspectWidth;
        if (i == 0 || this.aspectHeight == 0) {
            setMeasuredDimension(widthSize, heightSize);
        } else {
            // For a spec width of 720 and a ratio of 16:9 the height becomes 720*9/16 = 405, and
            // any fraction is dropped by integer division.
            setMeasuredDimension(widthSize, (widthSize * this.aspectHeight) / i);
        }
    }
}
