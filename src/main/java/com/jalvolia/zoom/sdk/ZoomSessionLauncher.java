package com.jalvolia.zoom.sdk;

import android.app.Activity;
import android.content.Intent;

/**
 * Launches the ZoOm session screen for a result (request 1002) by its class name, handing it the
 * face map processor; a launch that finds no such screen throws, and its caller keeps the scan
 * pending.
 */
public final class ZoomSessionLauncher {

    public static final int REQUEST_CODE = 1002;

    // The processor handed over to the session being launched
    static ZoomFaceMapProcessor faceMapProcessor;

    private ZoomSessionLauncher() {
    }

    public static void createAndLaunchZoomSession(Activity activity, ZoomFaceMapProcessor processor) {
        // Set before the launch; a later launch replaces the processor of an earlier one.
        faceMapProcessor = processor;
        Intent zoomIntent = new Intent().setClassName(activity, "com.jalvolia.zoom.sdk.ZoomSessionActivity");
        // The session token extra is always sent empty.
        zoomIntent.putExtra("zoom.serverSessionToken", "");
        // The result comes back to the activity's onActivityResult with REQUEST_CODE.
        activity.startActivityForResult(zoomIntent, REQUEST_CODE);
    }
}
