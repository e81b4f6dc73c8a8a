package com.ixrerex.nv.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The integrator's area that a captured part is shown in for confirmation.
 */
public class NetverifyCustomConfirmationView extends FrameLayout {

    public NetverifyCustomConfirmationView(Context context) {
        super(context);
    }

    /**
     * This constructor is used when the view is inflated from a layout XML file.
     */
    public NetverifyCustomConfirmationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
