package com.ixrerex.nv.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The integrator's area that a part's help animation is shown in.
 */
public class NetverifyCustomAnimationView extends FrameLayout {

    public NetverifyCustomAnimationView(Context context) {
        super(context);
    }

    /**
     * This constructor is used when the view is inflated from a layout XML file.
     */
    public NetverifyCustomAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
