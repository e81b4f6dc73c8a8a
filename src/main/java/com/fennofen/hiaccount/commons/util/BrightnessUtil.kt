/*
 * Sets or reads the screen brightness of the current Activity window on the UI thread, then
 * reports the value through a BrightnessCallback. Both methods return at once, and the callback
 * runs later on the UI thread.
 */
package com.fennofen.hiaccount.commons.util

import android.app.Activity
import android.content.Context
import android.view.WindowManager

class BrightnessUtil(var context: Context) {
    /**
     * The cast runs at construction, so a context that is not an Activity fails here with
     * ClassCastException.
     */
    var activity: Activity = context as Activity

    fun setBrightness(brightnessCallback: BrightnessCallback, screenBrightnessValue: Double) {
        activity.runOnUiThread {
            val lp: WindowManager.LayoutParams = (context as Activity).window.attributes
            // Window brightness runs from 0 to 1, and a negative value such as -1 hands control
            // back to the system setting.
            lp.screenBrightness = screenBrightnessValue.toFloat()
            (context as Activity).window.attributes = lp
            // The reported value is the stored float, so a request of 0.3 comes back as about
            // 0.30000001.
            brightnessCallback.onSetBrightnessSuccess(lp.screenBrightness.toDouble())
        }
    }

    fun getBrightness(brightnessCallback: BrightnessCallback) {
        activity.runOnUiThread {
            val layout: WindowManager.LayoutParams = activity.window.attributes
            brightnessCallback.onGetBrightnessSuccess(layout.screenBrightness.toDouble())
        }
    }
}
