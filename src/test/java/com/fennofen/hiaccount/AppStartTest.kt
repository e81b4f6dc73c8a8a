package com.fennofen.hiaccount

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.os.Looper
import android.webkit.WebView
import com.fennofen.hiaccount.base.SuperAppApplication
import com.fennofen.hiaccount.ui.HiAppActivity
import com.fennofen.hiaccount.ui.splash.view.SplashActivity
import com.fennofen.hiaccount.commons.util.SharedPreferencesUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    private val splashActivity = SplashActivity::class.java
    private val hiAppActivity = HiAppActivity::class.java

    @Test
    fun splashHandsOnToHiAppActivityWhichMigratesTheOldLoginAndLoadsThePage() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is SuperAppApplication)
        // A device always has a native library folder; SoLoader.init in HiAppActivity reads it.
        app.applicationInfo.nativeLibraryDir = app.getDir("lib", 0).path
        val db = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("hiApp.db").apply { parentFile!!.mkdirs() }, null)
        db.execSQL("CREATE TABLE loginInfo (id TEXT, loginToken TEXT, type TEXT)")
        db.insert("loginInfo", null, ContentValues().apply { put("id", "u1"); put("loginToken", "tok-1"); put("type", "msisdn") })
        db.close()

        val splash = Robolectric.buildActivity(splashActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(hiAppActivity.name, next.component!!.className)
        assertTrue(splash.isFinishing)

        val webView = Robolectric.buildActivity(hiAppActivity, next).setup().get().findViewById<WebView>(R.id.mainWV)
        var loaded: String? = null
        val deadline = System.currentTimeMillis() + 5000
        while (loaded == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
            loaded = shadowOf(webView).lastLoadedUrl?.takeIf { it.startsWith("file:") }
        }
        assertEquals("file:///android_asset/public/index.html?env=prod", loaded)
        assertNotNull(shadowOf(webView).getJavascriptInterface("HIAPPBRIDGE"))
        assertEquals("{\"id\":\"u1\",\"loginToken\":\"tok-1\",\"type\":\"msisdn\"}", SharedPreferencesUtil(app).getString("loginInfo"))
    }
}
