package ixrerex.nv.ocr

import android.app.Application
import com.ixrerex.commons.camera.Size
import com.ixrerex.jvision.jvcorejava.swig.ImageSource
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ImageWarperTest {

    @Test
    fun cardIsCutOutInItsOwnAspectAndWithAMarginAround() {
        // A 200x200 frame: blue, with a red card from (20,50) to (180,150).
        val red = 0xFFFF0000.toInt()
        val blue = 0xFF0000FF.toInt()
        val pixels = IntArray(200 * 200) { i -> if (i % 200 in 20 until 180 && i / 200 in 50 until 150) red else blue }
        val frame = ImageSource(200, 200, pixels)
        val card = ImageFrame(floatArrayOf(20f, 50f, 180f, 50f, 20f, 150f, 180f, 150f), 1000, 630)

        val warped = ImageWarper.warpToAspect(frame, card)
        assertEquals(160, warped.width)
        assertEquals(100, warped.height)
        assertEquals(true, warped.pixels.all { it == red })

        val scaledSize = Size(0, 0)
        val scaled = ImageWarper.warpScaled(frame, 0.2f, 0.2f, scaledSize, card)
        assertEquals(192, scaledSize.width)
        assertEquals(192, scaled.width)
        assertEquals(blue, scaled.pixels[0])
        assertEquals(red, scaled.pixels[(scaled.height / 2) * scaled.width + scaled.width / 2])
    }
}
