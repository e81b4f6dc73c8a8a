package com.fennofen.hiaccount.pages

import android.os.Build
import com.fennofen.hiaccount.platform.reactnative.RemittanceContainerActivity
import com.fennofen.hiaccount.platform.reactnative.inbox.InboxContainerActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** React Native screens: the page services that start the React Native containers (ESim.launchEsim: BarcodeAndESimPageTest). */
@RunWith(RobolectricTestRunner::class)
class ContainerPageTest {
    @Test
    fun inboxAndRemittanceStartTheirContainersWithThePagesBundle() {
        val page = StartedPage()
        // An empty env becomes "uat" in the bundle; languageId becomes locale, and the platform
        // name and OS release are added.
        page.call("Inbox", "launch", """[{"appToken":"tok","msisdn":"91234567","languageId":"en","env":"","X-APP-VERSION":"2.1","X-APP-DEVICE-ID":"dev-1"}]""")
        val inbox = shadowOf(page.activity).nextStartedActivity
        assertEquals(InboxContainerActivity::class.java.name, inbox.component!!.className)
        val inboxBundle = inbox.getBundleExtra("hiAppBundle")!!
        assertEquals(listOf("tok", "91234567", "en", "uat", "2.1", "dev-1", "Android", Build.VERSION.RELEASE),
            listOf("token", "msisdn", "locale", "env", "appVersion", "deviceId", "devicePlatform", "deviceVersion").map { inboxBundle.getString(it) })

        // The key file must exist before the launch; the bundle gets the PROD keys and env "prod".
        StartedPage.keyFile("mafvault.keys", "REMITTANCE_API_KEY_PROD" to "remit-key", "REMITTANCE_HMAC_KEY_PROD" to "remit-hmac")
        page.call("Remittance", "launch", """[{"msisdn":"98765432"}]""")
        val remittance = shadowOf(page.activity).nextStartedActivity
        assertEquals(RemittanceContainerActivity::class.java.name, remittance.component!!.className)
        val remittanceBundle = remittance.getBundleExtra("hiAppBundle")!!
        assertEquals(listOf("98765432", "remit-key", "remit-hmac", "prod"),
            listOf("msisdn", "apiKey", "hmacKey", "env").map { remittanceBundle.getString(it) })
    }
}
