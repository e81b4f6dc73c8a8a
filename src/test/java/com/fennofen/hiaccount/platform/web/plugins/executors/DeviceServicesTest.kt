package com.fennofen.hiaccount.platform.web.plugins.executors

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.webkit.CookieManager

import com.scottyab.rootbeer.RootBeer

import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

import java.util.Locale

/** NativeStorage, Cookies, Device, Globalization, IRoot, NetworkStatus and Sim, as the page calls them. */
class DeviceServicesTest : WebExecutorTest() {

    @Test
    fun nativeStorageKeepsStringsAndBooleans() {
        val storage = { json: String -> SharedPreferencesWebPluginExecutor(activity, webView).execute(request(json)) }
        storage("""{"callbackId":"s1","service":"NativeStorage","action":"putString","args":["user","\"ann\""]}""")
        assertEquals(success("s1", "[]"), lastJs())
        storage("""{"callbackId":"s2","service":"NativeStorage","action":"getString","args":["user"]}""")
        assertEquals(success("s2", "[\"ann\"]"), lastJs())
        storage("""{"callbackId":"s3","service":"NativeStorage","action":"setItem","args":["consent",true]}""")
        storage("""{"callbackId":"s4","service":"NativeStorage","action":"getItem","args":["consent"]}""")
        assertEquals(success("s4", "[true]"), lastJs())
        storage("""{"callbackId":"s5","service":"NativeStorage","action":"getItem","args":["user"]}""")
        assertEquals(success("s5", "[\"ann\"]"), lastJs())
    }

    @Test
    fun cookiesClearEmptiesTheWebViewCookieStore() {
        CookieManager.getInstance().setCookie("https://shop.example", "session=1")
        CookiesWebPluginExecutor(activity, webView)
            .execute(request("""{"callbackId":"c1","service":"Cookies","action":"clear","args":[]}"""))
        assertNull(CookieManager.getInstance().getCookie("https://shop.example"))
        assertEquals(success("c1", "[]"), lastJs())
    }

    @Test
    fun deviceInfoDescribesThisDevice() {
        Settings.Secure.putString(activity.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3")
        DeviceWebPluginExecutor(activity, webView)
            .execute(request("""{"callbackId":"d1","service":"Device","action":"getDeviceInfo","args":[]}"""))
        val expected = """[{"uuid":"a1b2c3","version":"${Build.VERSION.RELEASE}","platform":"Android",""" +
            """"model":"${Build.MODEL}","manufacturer":"${Build.MANUFACTURER}"}]"""
        assertEquals(success("d1", expected), lastJs())
    }

    @Test
    fun globalizationAndRootAnswerFromTheDevice() {
        val locale = Locale.getDefault()
        Locale.setDefault(Locale.FRENCH)
        try {
            GlobalizationWebPluginExecutor(activity, webView)
                .execute(request("""{"callbackId":"g1","service":"Globalization","action":"getPreferredLanguage","args":[]}"""))
            assertEquals(success("g1", """[{"value":"fr"}]"""), lastJs())
        } finally {
            Locale.setDefault(locale)
        }
        IRootWebPluginExecutor(activity, webView)
            .execute(request("""{"callbackId":"r1","service":"IRoot","action":"isRooted","args":[]}"""))
        assertEquals(success("r1", "[${RootBeer(activity).isRooted}]"), lastJs())
    }

    @Test
    fun networkStatusNamesTheActiveConnection() {
        val connectivity = activity.getSystemService(ConnectivityManager::class.java)
        val wifi = ShadowNetworkCapabilities.newInstance()
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, wifi)
        val status = """{"callbackId":"n1","service":"NetworkStatus","action":"getConnectionInfo","args":[]}"""
        NetworkStatusWebPluginExecutor(activity, webView).execute(request(status))
        assertEquals(success("n1", "[\"wifi\"]"), lastJs())

        shadowOf(connectivity).setActiveNetworkInfo(null)
        NetworkStatusWebPluginExecutor(activity, webView).execute(request(status))
        assertEquals(success("n1", "[\"none\"]"), lastJs())
    }

    @Test
    fun simInfoSplitsTheOperatorCode() {
        val telephony = shadowOf(activity.getSystemService(TelephonyManager::class.java))
        telephony.setSimOperator("52501")
        telephony.setSimOperatorName("Example Tel")
        telephony.setSimCountryIso("sg")
        SimWebPluginExecutor(activity, webView)
            .execute(request("""{"callbackId":"m1","service":"Sim","action":"getSimInfo","args":[]}"""))
        val sim = JSONArray(lastData()).getJSONObject(0)
        assertEquals("Example Tel", sim.getString("carrierName"))
        assertEquals("sg", sim.getString("countryCode"))
        assertEquals("525", sim.getString("mcc"))
        assertEquals("01", sim.getString("mnc"))
    }
}
