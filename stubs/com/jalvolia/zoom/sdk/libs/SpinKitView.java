// Stand-in for the bundled copy of Android-SpinKit (not served by Maven Central), whose progress
// views the face-liveness SDK shows.
package com.jalvolia.zoom.sdk.libs;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** Android-SpinKit's SpinKitView: an indeterminate progress bar that shows the sprite it is given. */
public class SpinKitView extends ProgressBar {

    public SpinKitView(Context context) {
        super(context);
    }

    public SpinKitView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
