package com.jalvolia.zoom.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The text of the feedback bar.
 */
class FeedbackTextView extends TextView {

    public FeedbackTextView(Context context) {
        super(context);
    }

    /**
     * The two-argument constructor is what lets the view be inflated from an XML layout.
     */
    public FeedbackTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
