package com.caldefen.android;

import android.content.Context;
import android.hardware.display.DisplayManager;

/**
 * Reports the current displays to DisplayMonitor whenever one is added, changed or removed.
 */
public final class DisplayChangeListener implements DisplayManager.DisplayListener {
    public final DisplayMonitor monitor;
    public final DisplayManager displayManager;
    public final Context context;

    public DisplayChangeListener(DisplayMonitor monitor, DisplayManager displayManager, Context context) {
        this.monitor = monitor;
        this.displayManager = displayManager;
        this.context = context;
    }

    @Override
    public final void onDisplayAdded(int displayId) {
        // All three events send the full current display list. displayId is ignored, so a removal
        // also reports the displays that remain.
        DisplayMonitor.notifyDisplays(monitor, displayManager.getDisplays(), context);
    }

    @Override
    public final void onDisplayChanged(int displayId) {
        DisplayMonitor.notifyDisplays(monitor, displayManager.getDisplays(), context);
    }

    @Override
    public final void onDisplayRemoved(int displayId) {
        DisplayMonitor.notifyDisplays(monitor, displayManager.getDisplays(), context);
    }
}
