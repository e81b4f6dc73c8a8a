package com.jalvolia.zoom.sdk;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

// This view class allows animation of a fraction of the width on the x axis
class XFractionRelativeLayout extends RelativeLayout {
    public XFractionRelativeLayout(Context context) { super(context); }
    public XFractionRelativeLayout(Context context, AttributeSet attrs) { super(context, attrs); }
    public void setXFraction( float fraction ) {
        final int parentWidth = (int) ( Resources.getSystem().getDisplayMetrics().widthPixels * ZoomSDK.currentCustomization.frameCustomization.sizeRatio );
        setX(( parentWidth > 0 ) ? ( fraction * parentWidth ) : -9999);
    }
}
