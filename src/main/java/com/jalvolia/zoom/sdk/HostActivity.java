package com.jalvolia.zoom.sdk;

import android.app.Activity;

/**
 * The activity that hosts the SDK's session screens; its fragments call back into it.
 */
abstract class HostActivity extends Activity {

    // The result screen waited too long for an answer from the processor.
    abstract void onTimeout();
}
