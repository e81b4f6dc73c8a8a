/*
 * Changes the host Activity's status bar. Each method posts its window changes to the UI thread,
 * so callers may invoke it from any thread. Both methods do nothing below Lollipop.
 */
package com.fennofen.hiaccount.commons.util

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowManager

/**
 * Android Statusbar utility class
 */
class StatusbarUtil(context: Context) {

    /**
     * The cast runs at construction, so a non-Activity context fails here.
     */
    var activity: Activity = context as Activity

    /** Set StatusBar Transparent and fullscreen
     */
    fun setStatusBarTransparent(toTransparent: Boolean) {
        activity.runOnUiThread {
            val window: Window = activity.window
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (toTransparent) {
                    // LAYOUT_FULLSCREEN lets content draw behind the status bar, and the
                    // transparent colour lets it show through. Turning it off keeps only
                    // LAYOUT_STABLE and leaves the bar colour as it was.
                    window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    window.setStatusBarColor(Color.TRANSPARENT)
                } else {
                    window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                }
            }
        }
    }

    /** Set StatusBar Background Color
     */
    fun setStatusBarBackgroundColor(colorPref: String) {
        activity.runOnUiThread {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) // lower api
            {
                return@runOnUiThread
            }
            // An empty preference is skipped, so parseColor is never given it.
            if (colorPref.isEmpty()) {
                return@runOnUiThread
            }
            val window: Window = activity.window
            window.apply {
                // statusBarColor takes effect only once the translucent flag is cleared and
                // system-bar backgrounds are drawn, so these two steps come first.
                clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                // parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB"; other strings throw
                // IllegalArgumentException on the UI thread.
                statusBarColor = Color.parseColor(colorPref)
            }
        }
    }

}
