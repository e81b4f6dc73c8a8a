/*
 * Three static Typeface slots that stay null until other code in the package assigns them.
 */
package com.jalvolia.zoom.sdk;

import android.graphics.Typeface;

final class ZoomTypefaces {
    static Typeface primaryTypeface;
    static Typeface secondaryTypeface;
    static Typeface tertiaryTypeface;

    ZoomTypefaces() {
    }
}
