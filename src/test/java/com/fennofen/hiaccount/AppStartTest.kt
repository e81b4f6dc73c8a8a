package com.fennofen.hiaccount

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.os.Looper
import com.fennofen.hiaccount.base.SuperAppApplication
import com.fennofen.hiaccount.pages.StartedPage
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
        // openOrCreateDatabase fails when the databases folder is missing, so it is created first.
        val db = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("hiApp.db").apply { parentFile!!.mkdirs() }, null)
        // A loginInfo row in the old database is what the app migrates on start.
        db.execSQL("CREATE TABLE loginInfo (id TEXT, loginToken TEXT, type TEXT)")
        db.insert("loginInfo", null, ContentValues().apply { put("id", "u1"); put("loginToken", "tok-1"); put("type", "msisdn") })
        db.close()

        val splash = Robolectric.buildActivity(splashActivity).setup().get()
        // One second of looper time lets the splash screen's delayed start of the next screen run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(hiAppActivity.name, next.component!!.className)
        assertTrue(splash.isFinishing)

        val page = StartedPage(next)
        assertEquals("file:///android_asset/public/index.html?env=prod", shadowOf(page.webView).lastLoadedUrl)
        assertNotNull(shadowOf(page.webView).getJavascriptInterface("HIAPPBRIDGE"))
        // The migrated row is stored in shared preferences as JSON with the same three columns.
        assertEquals("{\"id\":\"u1\",\"loginToken\":\"tok-1\",\"type\":\"msisdn\"}", SharedPreferencesUtil(app).getString("loginInfo"))
    }
}
