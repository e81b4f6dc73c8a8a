package com.fennofen.hiaccount.commons.util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View

object Util {

    /**
     * Draws the view, at its laid-out size, into a new bitmap; a view not yet laid out (zero width
     * or height) throws.
     */
    @JvmStatic
    fun screenShot(view: View): Bitmap {
        // ARGB_8888 takes 4 bytes per pixel: 1080x1920 needs 8294400 bytes.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }
}
