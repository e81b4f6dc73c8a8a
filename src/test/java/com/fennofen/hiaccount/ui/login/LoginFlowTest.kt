package com.fennofen.hiaccount.ui.login

import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import com.fennofen.hiaccount.R
import com.fennofen.hiaccount.ui.login.view.LoginActivity
import com.fennofen.hiaccount.ui.login.view.OtpActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.OtpServer

@RunWith(RobolectricTestRunner::class)
class LoginFlowTest {
    private lateinit var server: OtpServer

    @Before
    fun startServer() {
        server = OtpServer.start()
        // Points the app at the stub server. It is set before any activity is built and cleared
        // afterwards, so other tests don't inherit it.
        System.setProperty("hiapp.baseUrl", server.baseUrl)
    }

    @After
    fun stopServer() {
        server.stop()
        System.clearProperty("hiapp.baseUrl")
    }

    @Test
    fun loginSendsOtpAndOtpScreenShowsServerAnswer() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.msisdnET).setText("6591234567")
        login.findViewById<TextView>(R.id.sendOtpBtn).performClick()
        val otpIntent = waitFor { shadowOf(login).nextStartedActivity }
        assertEquals(OtpActivity::class.java.name, otpIntent.component!!.className)

        val otp = Robolectric.buildActivity(OtpActivity::class.java, otpIntent).setup().get()
        otp.findViewById<EditText>(R.id.otpET).setText(server.sentCode("6591234567"))
        assertEquals("OTP verified for 6591234567", submitAndRead(otp))
    }

    @Test
    fun refusedNumberWrongCodeAndFailedRequestShowTheirErrors() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.msisdnET).setText("12")
        login.findViewById<TextView>(R.id.sendOtpBtn).performClick()
        // The server refuses the two-digit number. Its status line appears in messageTV, and no
        // OTP screen is started.
        assertEquals("HTTP 400 Bad Request", waitFor { login.findViewById<TextView>(R.id.messageTV).text.toString().ifEmpty { null } })
        assertNull(shadowOf(login).nextStartedActivity)

        login.findViewById<EditText>(R.id.msisdnET).setText("6591234567")
        login.findViewById<TextView>(R.id.sendOtpBtn).performClick()
        val otp = Robolectric.buildActivity(OtpActivity::class.java, waitFor { shadowOf(login).nextStartedActivity }).setup().get()
        // Picks whichever code cannot equal the one the server sent.
        otp.findViewById<EditText>(R.id.otpET).setText(if (server.sentCode("6591234567") == "000000") "111111" else "000000")
        assertEquals("Invalid OTP", submitAndRead(otp))

        // With the server gone, the request itself fails. The screen then shows the app's general
        // error text rather than a server message.
        server.stop()
        assertEquals(otp.getString(R.string.error_general), submitAndRead(otp))
    }

    private fun submitAndRead(otp: OtpActivity): String {
        val message = otp.findViewById<TextView>(R.id.messageTV)
        otp.findViewById<TextView>(R.id.submitOtpBtn).performClick()
        // An empty text counts as not yet arrived, so waiting continues until a message is shown.
        return waitFor { message.text.toString().ifEmpty { null } }
    }

    /**
     * Polls up to 500 times, idling the main looper each time so posted results reach the views.
     * With 10 ms sleeps that is about 5 s plus idle time.
     */
    private fun <T> waitFor(read: () -> T?): T {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            read()?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("nothing arrived within 5 s")
    }
}
