package com.fennofen.hiaccount.platform.web.plugins.executors

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.provider.CalendarContract
import android.provider.Settings
import android.webkit.WebView

import com.fennofen.hiaccount.R
import com.fennofen.hiaccount.ui.game.WebViewGameActivity
import com.fennofen.hiaccount.ui.game.WebViewInAppBrowserActivity

import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Launcher, InAppBrowser, Calendar, NativeSettings and SocialSharing: the screens they open. */
class IntentServicesTest : WebExecutorTest() {

    private fun nextStarted(): Intent = shadowOf(activity).nextStartedActivity

    @Test
    fun launcherOpensOnlyInstalledApps() {
        val launcherEntry = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.wallet")
        shadowOf(activity.packageManager).addResolveInfoForIntent(launcherEntry, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.example.wallet"; name = "com.example.wallet.Main" }
        })
        val launcher = { json: String -> ExternalAppLauncherExecutor(activity, webView).execute(request(json)) }
        launcher("""{"callbackId":"l1","service":"Launcher","action":"canLaunch","args":[{"packageName":"com.example.wallet"}]}""")
        assertEquals(success("l1", "[]"), lastJs())
        launcher("""{"callbackId":"l2","service":"Launcher","action":"canLaunch","args":[{"packageName":"com.example.absent"}]}""")
        assertEquals(error("l2", "[]"), lastJs())
        launcher("""{"callbackId":"l3","service":"Launcher","action":"launch","args":[{"packageName":"com.example.wallet","uri":"wallet://pay?to=42"}]}""")
        val opened = nextStarted()
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("wallet://pay?to=42", opened.dataString)
        assertEquals(success("l3", "[]"), lastJs())
    }

    @Test
    fun inAppBrowserOpensTheBrowserAndGameScreens() {
        InAppBrowserWebPluginExecutor(activity, webView)
            .execute(request("""{"callbackId":"i1","service":"InAppBrowser","action":"open","args":["https://news.example/a","_blank","window.x=1"]}"""))
        assertEquals(success("i1", "[]"), lastJs())
        val browser = nextStarted()
        assertEquals(WebViewInAppBrowserActivity::class.java.name, browser.component!!.className)
        val browserScreen = Robolectric.buildActivity(WebViewInAppBrowserActivity::class.java, browser).setup().get()
        assertEquals("https://news.example/a", shadowOf(browserScreen.findViewById<WebView>(R.id.webViewInAppBrowser)).lastLoadedUrl)
        assertEquals("window.x=1", browserScreen.otherObj)

        InAppBrowserWebPluginExecutor(activity, webView)
            .execute(request("""{"callbackId":"i2","service":"InAppBrowser","action":"open","args":["https://games.example/fish","_game","window.player='ann'"]}"""))
        val game = nextStarted()
        assertEquals(WebViewGameActivity::class.java.name, game.component!!.className)
        val gameScreen = Robolectric.buildActivity(WebViewGameActivity::class.java, game).setup().get()
        assertEquals("https://games.example/fish", shadowOf(gameScreen.findViewById<WebView>(R.id.webViewGame)).lastLoadedUrl)
        assertEquals("window.player='ann'", gameScreen.gameObj)

        InAppBrowserWebPluginExecutor(activity, webView)
            .execute(request("""{"callbackId":"i3","service":"InAppBrowser","action":"open","args":["https://bank.example","_system",""]}"""))
        val system = nextStarted()
        assertEquals(Intent.ACTION_VIEW, system.action)
        assertEquals("https://bank.example", system.dataString)
    }

    @Test
    fun calendarOpensTheEventEditorWithTheTimes() {
        CalendarWebPluginExecutor(activity, webView).execute(request(
            """{"callbackId":"k1","service":"Calendar","action":"createEventInteractively","args":[{"title":"Dinner","location":"Home",""" +
                """"notes":"Bring cake","startTime":1767261600000,"endTime":1767268800000,"options":{}}]}"""))
        val editor = nextStarted()
        assertEquals(Intent.ACTION_EDIT, editor.action)
        assertEquals("Dinner", editor.getStringExtra(CalendarContract.Events.TITLE))
        assertEquals(1767261600000L, editor.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0))
        assertEquals(1767268800000L, editor.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0))
        assertEquals(success("k1", "[]"), lastJs())
    }

    @Test
    fun nativeSettingsAndSharingOpenTheirSystemScreens() {
        NativeSettingsExecutor(activity, webView)
            .execute(request("""{"callbackId":"ns1","service":"NativeSettings","action":"open","args":[]}"""))
        val settings = nextStarted()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:" + activity.packageName, settings.dataString)

        SocialSharingWebPluginExecutor(activity, webView).execute(request(
            """{"callbackId":"sh1","service":"SocialSharing","action":"shareWithOptions","args":[{"message":"Try this","subject":"Hi",""" +
                """"url":"https://app.example","chooserTitle":"Share via"}]}"""))
        val chooser = nextStarted()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("Share via", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE))
        val share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("Try this https://app.example", share.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals("Hi", share.getStringExtra(Intent.EXTRA_SUBJECT))
        assertEquals(success("sh1", "[]"), lastJs())
    }
}
