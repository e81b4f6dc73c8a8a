package com.ixrerex.commons.view;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

/**
 * Framework calls that differ between Android versions.
 */
public final class CompatibilityLayer {

    private CompatibilityLayer() {
    }

    public static Drawable getDrawable(Resources resources, int id) {
        return ResourcesCompat.getDrawable(resources, id, null);
    }
}
