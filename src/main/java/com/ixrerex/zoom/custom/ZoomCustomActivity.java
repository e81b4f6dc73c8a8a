/*
 * Hosts one face-scan session for a caller and relays the session's activity result back to it.
 * start() stores the handler and processor in static fields and opens this activity with no
 * transition animation. onCreate applies the theme and launches the session with the stored
 * processor. onActivityResult passes the result to the stored handler and closes the activity.
 */
package com.ixrerex.zoom.custom;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jalvolia.zoom.sdk.ZoomFaceMapProcessor;
import com.jalvolia.zoom.sdk.ZoomSessionLauncher;
import com.ixrerex.zoom.R;

public class ZoomCustomActivity extends Activity {
    /**
     * Static so the instance opened by start() can read what start() stored; each start() call
     * overwrites both fields.
     */
    public static ZoomCustomResult resultHandler;
    public static ZoomFaceMapProcessor faceMapProcessor;

    public static void start(final Activity activity,
                             final ZoomCustomResult resultHandler,
                             final ZoomFaceMapProcessor faceMapProcessor) {

        ZoomCustomActivity.resultHandler = resultHandler;
        ZoomCustomActivity.faceMapProcessor = faceMapProcessor;
        activity.startActivity(new Intent(activity, ZoomCustomActivity.class));
        activity.overridePendingTransition(0,0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Applied before the session is launched, so the launched screen can resolve the Ixrerex
        // Zoom theme attributes.
        getTheme().applyStyle(R.style.Theme_IxrerexZoom,true);

        // Skipped on recreation, so a restored activity does not launch a second session.
        if (savedInstanceState == null) {
            ZoomSessionLauncher.createAndLaunchZoomSession(this, faceMapProcessor);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // With no handler the result is dropped and the activity stays open.
        if(resultHandler != null) {
            resultHandler.onResult(requestCode, resultCode, data);
            finish();
            overridePendingTransition(0, 0);
        }
    }
}
