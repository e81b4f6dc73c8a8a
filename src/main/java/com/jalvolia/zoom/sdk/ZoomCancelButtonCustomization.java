package com.jalvolia.zoom.sdk;

import android.graphics.Rect;

public final class ZoomCancelButtonCustomization {

    public enum ButtonLocation {
        TOP_LEFT,
        TOP_RIGHT,
        DISABLED,
        CUSTOM
    }

    public int customImage;
    /**
     * customLocation starts null, so choosing CUSTOM needs it set as well.
     */
    public ButtonLocation location = ButtonLocation.TOP_LEFT;
    // left and top are the position, right and bottom the width and height (in dp)
    public Rect customLocation;

    public void setLocation(ButtonLocation location) {
        this.location = location;
    }

    /**
     * The Rect is kept as passed, not copied, so later changes by the caller show through.
     */
    public void setCustomLocation(Rect customLocation) {
        this.customLocation = customLocation;
    }
}
