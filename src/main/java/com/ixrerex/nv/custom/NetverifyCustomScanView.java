package com.ixrerex.nv.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The integrator's scan screen's area that a part's capture is shown in.
 */
public class NetverifyCustomScanView extends FrameLayout {

    public NetverifyCustomScanView(Context context) {
        super(context);
    }

    /**
     * This constructor is used when the view is inflated from a layout XML file.
     */
    public NetverifyCustomScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
