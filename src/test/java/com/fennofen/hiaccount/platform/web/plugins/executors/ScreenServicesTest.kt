package com.fennofen.hiaccount.platform.web.plugins.executors

import android.app.AlertDialog
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.widget.EditText

import com.fennofen.hiaccount.R

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** SplashScreen, Brightness, StatusBar, CoreAndroid and Notification, as the page calls them. */
class ScreenServicesTest : WebExecutorTest() {

    @Test
    fun splashScreenShowsAndHidesTheSplash() {
        // Show must both reveal the splash and hide the WebView, and hide must undo both, so each
        // visibility is checked after each call.
        page("""{"callbackId":"sp1","service":"SplashScreen","action":"show","args":[]}""")
        assertEquals(View.VISIBLE, activity.splashView.visibility)
        assertEquals(View.GONE, webView.visibility)
        assertEquals(success("sp1", "[]"), lastJs())
        page("""{"callbackId":"sp2","service":"SplashScreen","action":"hide","args":[]}""")
        assertEquals(View.GONE, activity.splashView.visibility)
        assertEquals(View.VISIBLE, webView.visibility)
    }

    @Test
    fun brightnessAndStatusBarChangeTheWindow() {
        // setBrightness writes the value into the window attributes and echoes it. getBrightness
        // reads it back from there, so 0.5 round-trips as [0.5].
        page("""{"callbackId":"b1","service":"Brightness","action":"setBrightness","args":[0.5]}""")
        assertEquals(0.5f, activity.window.attributes.screenBrightness)
        assertEquals(success("b1", "[0.5]"), lastJs())
        page("""{"callbackId":"b2","service":"Brightness","action":"getBrightness","args":[]}""")
        assertEquals(success("b2", "[0.5]"), lastJs())

        page("""{"callbackId":"sb1","service":"StatusBar","action":"backgroundColorByHexString","args":["#336699"]}""")
        assertEquals(Color.parseColor("#336699"), activity.window.statusBarColor)
        assertEquals(success("sb1", "[]"), lastJs())
        page("""{"callbackId":"sb2","service":"StatusBar","action":"overlaysWebView","args":[true]}""")
        // Only the layout-fullscreen bit is tested, with a bitwise and, so other system UI flags
        // on the decor view don't affect the result.
        assertTrue(activity.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN != 0)
        assertEquals(success("sb2", "[]"), lastJs())
    }

    @Test
    fun coreAndroidExitAppFinishesTheApp() {
        page("""{"callbackId":"x1","service":"CoreAndroid","action":"exitApp","args":[]}""")
        assertTrue(activity.isFinishing)
    }

    @Test
    fun notificationDialogsAnswerWithTheButtonPressed() {
        page("""{"callbackId":"a1","service":"Notification","action":"alert","args":["Saved","Profile","OK"]}""")
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertEquals(success("a1", "[true]"), lastJs())

        page("""{"callbackId":"c1","service":"Notification","action":"confirm","args":["Leave?","Payment",["Stay","Later","Leave"]]}""")
        // The answer is the 1-based position of the pressed button's label. The neutral button
        // carries the second label, so it answers 2.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        assertEquals(success("c1", "[2]"), lastJs())

        val prompt = """{"callbackId":"p1","service":"Notification","action":"prompt","args":["Enter the code","Verify",["OK","Resend","Cancel"]]}"""
        page(prompt)
        // The typed text comes back as input1. In the second prompt below nothing is typed, so
        // input1 is the empty string, not missing.
        ShadowAlertDialog.getLatestAlertDialog().findViewById<EditText>(R.id.dialogPromptInputTextET).setText("4821")
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        assertEquals(success("p1", """[{"buttonIndex":1,"input1":"4821"}]"""), lastJs())
        // The same request and callback id are sent again. A fresh dialog is shown and answers on
        // its own.
        page(prompt)
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        assertEquals(success("p1", """[{"buttonIndex":2,"input1":""}]"""), lastJs())

        page(prompt)
        // The dialog is kept before dismissAlertView, because that call closes the open dialog and
        // answers only its own callback.
        val shown = ShadowAlertDialog.getLatestAlertDialog()
        page("""{"callbackId":"d1","service":"Notification","action":"dismissAlertView","args":[]}""")
        assertFalse(shown.isShowing)
        assertEquals(success("d1", "[]"), lastJs())
    }

    @Test
    fun aDialogWithoutItsLabelsFailsInTheBridgeNotOnTheUiThread() {
        // Alert gets one label short, and confirm gets a plain string instead of a label array.
        // Both must fail before anything is posted to the main thread, so after idling no dialog
        // exists.
        started.callFromBridge("Notification", "alert", """["Saved","Profile"]""", "a2")
        started.callFromBridge("Notification", "confirm", """["Leave?","Payment","Leave"]""", "c2")
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }
}
