package com.ixrerex.bam.environment;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Resources of card scanning.
 */
public final class BamEnvironment {

    private static final String OCRA_FONT_ASSET = "fonts/ocra.ttf";
    private static Typeface ocraTypeface;

    private BamEnvironment() {
    }

    /**
     * The OCR-A typeface that card numbers are shown in, from the app's assets; the monospace face
     * when the font is not there.
     */
    public static synchronized Typeface loadOcraFontTypeface(Context context) {
        if (ocraTypeface == null) {
            try {
                ocraTypeface = Typeface.createFromAsset(context.getAssets(), OCRA_FONT_ASSET);
            } catch (RuntimeException e) {
                ocraTypeface = Typeface.MONOSPACE;
            }
        }
        return ocraTypeface;
    }
}
