package com.fennofen.hiaccount

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.fennofen.hiaccount.pages.StartedPage
import com.fennofen.hiaccount.ui.splash.view.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The README's start command (`mvn -B -o -q test-compile exec:exec`): starts the launcher activity
 * through the real SuperAppApplication under Robolectric, follows it to HiAppActivity and prints
 * what each screen shows. Not a test (surefire does not pick it up by its name).
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        println("application: ${app.javaClass.name}")
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        show(splash.javaClass.name, splash.window.decorView)
        // One second of looper time lets the splash screen start HiAppActivity, as in
        // AppStartTest.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val next = shadowOf(splash).nextStartedActivity
        val page = StartedPage(next)
        val hiApp = page.activity
        val webView = page.webView
        show(hiApp.javaClass.name, hiApp.window.decorView)
        println("loaded URL: ${shadowOf(webView).lastLoadedUrl}")
        // Prints null when no interface is registered under that name.
        println("JavaScript interface HIAPPBRIDGE: ${shadowOf(webView).getJavascriptInterface("HIAPPBRIDGE")?.javaClass?.name}")
    }

    private fun show(activity: String, root: View) {
        println("screen: $activity")
        fun walk(view: View, depth: Int) {
            // An invisible view is skipped together with its children.
            if (view.visibility != View.VISIBLE) return
            // Ids of zero or below have no resource name, and a generated id may have no entry
            // either; both print without a name.
            val id = if (view.id > 0) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
            // Two spaces per level, starting at one level for the root.
            println("  ".repeat(depth + 1) + view.javaClass.simpleName + (id?.let { " #$it" } ?: ""))
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i), depth + 1)
        }
        walk(root, 0)
    }
}
