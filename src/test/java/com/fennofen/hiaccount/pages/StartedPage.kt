package com.fennofen.hiaccount.pages

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.webkit.WebView
import com.fennofen.hiaccount.R
import com.fennofen.hiaccount.platform.web.JSBridge
import com.fennofen.hiaccount.ui.HiAppActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File

/** A started HiAppActivity (through the real SuperAppApplication) and its page's side of HIAPPBRIDGE. */
class StartedPage(intent: Intent = Intent()) {
    val controller: ActivityController<HiAppActivity>
    val activity: HiAppActivity get() = controller.get()
    val webView: WebView
    val bridge: JSBridge

    init {
        // A device always has a native library folder; SoLoader.init in HiAppActivity reads it.
        val app = RuntimeEnvironment.getApplication()
        // getDir creates the folder, so the path exists when SoLoader reads it.
        app.applicationInfo.nativeLibraryDir = app.getDir("lib", 0).path
        controller = Robolectric.buildActivity(HiAppActivity::class.java, intent).setup()
        webView = activity.findViewById(R.id.mainWV)
        // The bridge can be registered after setup() returns. Wait up to 5 s, idling the main
        // looper, which is where it gets added.
        val deadline = System.currentTimeMillis() + 5000
        while (shadowOf(webView).getJavascriptInterface("HIAPPBRIDGE") == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // Throws here if HIAPPBRIDGE did not appear within the deadline.
        bridge = shadowOf(webView).getJavascriptInterface("HIAPPBRIDGE") as JSBridge
    }

    /** The page's window.cordova.exec(service, action, args) as its JSON reaches the bridge. */
    fun call(service: String, action: String, args: String = "[]", id: String = "c1") =
        bridge.invokeNativePlugin("""{"callbackId":"$id","service":"$service","action":"$action","args":$args}""")

    /** [call] as a WebView makes it: on the WebView's own bridge thread, not the main thread. */
    fun callFromBridge(service: String, action: String, args: String = "[]", id: String = "c1") =
        Thread { call(service, action, args, id) }.run { start(); join() }

    /** The last script the app gave the page. */
    fun lastJs(): String {
        // Scripts are posted to the main looper, so idle it before reading the last one loaded.
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(webView).lastLoadedUrl
    }

    /** The user's answer to the app's last permission request, which must carry [requestCode]. */
    fun answerPermission(requestCode: Int, granted: Boolean) {
        val request = shadowOf(activity).lastRequestedPermission
        // Fails with the code that was actually requested, so a wrong request can't be answered by
        // mistake.
        check(request.requestCode == requestCode) { "request ${request.requestCode}" }
        // Every requested permission gets the same answer.
        activity.onRequestPermissionsResult(requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED })
        shadowOf(Looper.getMainLooper()).idle()
    }

    companion object {
        /** Points a native key stand-in (libkeys: "keys.file", libmafvault: "mafvault.keys") at a settings file of these entries. */
        fun keyFile(property: String, vararg entries: Pair<String, String>) {
            // A new temp file on every call, deleted when the JVM exits.
            val file = File.createTempFile("keys", ".properties").apply { deleteOnExit() }
            // Written as one key=value per line and read as a properties file. Values are not
            // escaped.
            file.writeText(entries.joinToString("") { "${it.first}=${it.second}\n" })
            // A JVM-wide property, so a later call with the same property replaces this file.
            System.setProperty(property, file.path)
        }
    }
}
