package com.fennofen.hiaccount.commons.util

import android.app.Activity
import android.graphics.Bitmap
import android.net.Uri
import android.util.Base64
import android.view.View
import android.view.ViewGroup

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.NativeViewHierarchyManager
import com.facebook.react.uimanager.UIBlock

import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer

/**
 * Captures the React view with the given tag (-1: the whole screen) on the UI thread and settles
 * the promise with the image: "base64" gives the encoded bytes, "data-uri" a data: URI, anything
 * else a file in the cache folder. width and height, in pixels, scale the capture; one alone keeps
 * the aspect ratio.
 */
class ScreenShotUtil(
    private val tag: Int,
    private val format: Formats,
    private val width: Int?,
    private val height: Int?,
    private val result: String,
    private val snapshotContentContainer: Boolean,
    private val reactContext: ReactApplicationContext,
    private val activity: Activity,
    private val promise: Promise
) : UIBlock {

    /**
     * RAW is not compressed; encode copies the bitmap's pixels as they are.
     */
    enum class Formats(val mimeType: String) {
        JPEG("image/jpeg"), WEBP("image/webp"), RAW("image/raw"), PNG("image/png")
    }

    override fun execute(nativeViewHierarchyManager: NativeViewHierarchyManager) {
        try {
            val view: View = if (tag == -1) {
                activity.window.decorView.findViewById(android.R.id.content)
            } else {
                // Any throw here, such as for a tag with no view, ends in the reject below.
                nativeViewHierarchyManager.resolveView(tag)
            }
            // A scroll view's content is captured whole, not only its visible part.
            val source = if (snapshotContentContainer && view is ViewGroup && view.childCount > 0) view.getChildAt(0) else view
            val bytes = encode(scale(Util.screenShot(source)))
            when (result) {
                "base64" -> promise.resolve(Base64.encodeToString(bytes, Base64.NO_WRAP))
                "data-uri" -> promise.resolve("data:" + format.mimeType + ";base64," + Base64.encodeToString(bytes, Base64.NO_WRAP))
                else -> {
                    // createTempFile adds random digits; the suffix is the lowercased format, e.g.
                    // ".jpeg" or ".raw".
                    val file = File.createTempFile("ReactNative-snapshot-image", "." + format.name.lowercase(), reactContext.cacheDir)
                    file.writeBytes(bytes)
                    promise.resolve(Uri.fromFile(file).toString())
                }
            }
        } catch (e: Throwable) {
            // Throwable also catches OutOfMemoryError from large bitmaps, so the promise always
            // settles.
            promise.reject("E_UNABLE_TO_SNAPSHOT", "Failed to snapshot view tag $tag", e)
        }
    }

    private fun scale(bitmap: Bitmap): Bitmap {
        if (width == null && height == null) {
            return bitmap
        }
        // Multiplying before dividing keeps precision: 1080x1920 with height 300 gives w =
        // 1080*300/1920 = 168 (168.75 cut).
        val w = width ?: (bitmap.width * height!! / bitmap.height)
        val h = height ?: (bitmap.height * width!! / bitmap.width)
        return Bitmap.createScaledBitmap(bitmap, w, h, true)
    }

    private fun encode(bitmap: Bitmap): ByteArray {
        if (format == Formats.RAW) {
            // No header is written: 100x50 in ARGB_8888 gives 20000 bytes, and the reader needs
            // the size separately.
            val buffer = ByteBuffer.allocate(bitmap.byteCount)
            bitmap.copyPixelsToBuffer(buffer)
            return buffer.array()
        }
        val compressFormat = when (format) {
            Formats.JPEG -> Bitmap.CompressFormat.JPEG
            Formats.WEBP -> Bitmap.CompressFormat.WEBP
            else -> Bitmap.CompressFormat.PNG
        }
        val out = ByteArrayOutputStream()
        // Quality 100; PNG is lossless and ignores it.
        bitmap.compress(compressFormat, 100, out)
        return out.toByteArray()
    }
}
