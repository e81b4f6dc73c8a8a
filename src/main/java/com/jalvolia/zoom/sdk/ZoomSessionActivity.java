package com.jalvolia.zoom.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * App developers will make one of two calls to launch an Enrollment or Authentication session.
 */
public final class ZoomSessionActivity extends ZoomSessionActivityImpl {
    // Processors handed over to the session that is being launched
    static ZoomFaceMapProcessor faceMapProcessor = null;
    /**
     * Stays null for sessions launched without an ID Scan processor.
     */
    static ZoomIDScanProcessor idScanProcessor = null;

    // Static methods to get the pass/fail result of the session and or ID Scan
    public static ZoomSessionResult getZoomSessionResultFromActivityResult(Intent data) {
        // Returns null when the extra is absent; data itself must be non-null.
        return data.getParcelableExtra("zoomsdk.signup.sessionResult");
    }

    public static ZoomIDScanResult getZoomIDScanResultFromActivityResult(Intent data) {
        return data.getParcelableExtra("zoomsdk.signup.idScanResult");
    }

    /**
     * Creates and launches a ZoomSessionActivity to perform a ZoOOM Session.
     *
     * @param context - The Activity that receives the session result
     * @param faceMapProcessor The processor for the session's FaceMap
     * @param idScanProcessor The processor for the ID Scan, may be null
     *
     */
    public static void createAndLaunchZoomSession(Context context, ZoomFaceMapProcessor faceMapProcessor) {
        createAndLaunchZoomSession(context, faceMapProcessor, null, "");
    }

    public static void createAndLaunchZoomSession(Context context, ZoomFaceMapProcessor faceMapProcessor, String jwtToken) {
        createAndLaunchZoomSession(context, faceMapProcessor, null, jwtToken);
    }

    public static void createAndLaunchZoomSession(Context context, ZoomFaceMapProcessor faceMapProcessor, ZoomIDScanProcessor idScanProcessor) {
        createAndLaunchZoomSession(context, faceMapProcessor, idScanProcessor, "");
    }

    /**
     * Processors go through static fields, not the Intent, so a second launch before the first
     * session reads them overwrites them. The jwtToken extra is added only when non-null; the
     * shorter overloads pass an empty string, so that extra is still set.
     */
    public static void createAndLaunchZoomSession(Context context, ZoomFaceMapProcessor faceMapProcessor, ZoomIDScanProcessor idScanProcessor, String jwtToken) {
        Intent zoomIntent = new Intent(context, ZoomSessionActivity.class);

        if (jwtToken != null) { zoomIntent.putExtra("zoom.serverSessionToken", jwtToken); }

        ZoomSessionActivity.faceMapProcessor = faceMapProcessor;
        ZoomSessionActivity.idScanProcessor = idScanProcessor;

        ((Activity)context).startActivityForResult(zoomIntent, 1002);
    }
}
