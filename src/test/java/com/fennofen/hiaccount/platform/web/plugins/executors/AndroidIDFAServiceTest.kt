package com.fennofen.hiaccount.platform.web.plugins.executors

import android.content.Context

import com.google.android.gms.ads.identifier.AdvertisingIdClient

import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** AndroidIDFA.getAdInfo answers with the device's advertising id and its limit-tracking choice. */
@Config(shadows = [AndroidIDFAServiceTest.PlayServicesAdvertisingId::class],
    instrumentedPackages = ["com.google.android.gms.ads.identifier"])
class AndroidIDFAServiceTest : WebExecutorTest() {

    /** The Play services answer of a device whose user limited ad tracking. */
    @Implements(AdvertisingIdClient::class)
    class PlayServicesAdvertisingId {
        companion object {
            @JvmStatic
            @Implementation
            fun getAdvertisingIdInfo(context: Context) = AdvertisingIdClient.Info("38400000-8cf0-11bd-b23e-10b96e40000d", true)
        }
    }

    @Test
    fun getAdInfoSendsTheAdvertisingId() {
        AndroidIDFAWebPluginExecutor(activity, webView)
            .execute(request("""{"callbackId":"ad1","service":"AndroidIDFA","action":"getAdInfo","args":[]}"""))
        assertEquals(success("ad1", """[{"adId":"38400000-8cf0-11bd-b23e-10b96e40000d","limitAd":true}]"""), lastJs())
    }
}
