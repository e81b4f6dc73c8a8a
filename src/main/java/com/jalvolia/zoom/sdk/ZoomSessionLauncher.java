package com.jalvolia.zoom.sdk;

import android.app.Activity;
import android.content.Intent;

/**
 * Launches a ZoOm session screen for a result (request 1002), as ZoomSessionActivity's launcher
 * does; that screen is not in this build (it waits on the hidden strings and the native engine),
 * so the launch finds no screen on a device and its caller keeps the scan pending.
 */
public final class ZoomSessionLauncher {

    public static final int REQUEST_CODE = 1002;

    // The processor handed over to the session being launched
    static ZoomFaceMapProcessor faceMapProcessor;

    private ZoomSessionLauncher() {
    }

    public static void createAndLaunchZoomSession(Activity activity, ZoomFaceMapProcessor processor) {
        faceMapProcessor = processor;
        Intent zoomIntent = new Intent().setClassName(activity, "com.jalvolia.zoom.sdk.ZoomSessionActivity");
        zoomIntent.putExtra("zoom.serverSessionToken", "");
        activity.startActivityForResult(zoomIntent, REQUEST_CODE);
    }
}
