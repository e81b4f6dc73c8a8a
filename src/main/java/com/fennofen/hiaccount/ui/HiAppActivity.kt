/*
 * Hosts a web app bundled in the assets inside a WebView and passes native events to it. On
 * create, data migrations run on an IO coroutine, and only then, on the main thread, is the
 * WebView set up and the launch intent's deep link sent to the page after a fixed delay.
 * Lifecycle, connectivity, back-press, permission and activity-result events are forwarded to page
 * listeners by name through JsExecutor, and permission outcomes go through the JSBridge object
 * that page script can reach. Splash callbacks swap visibility between the splash image and the
 * WebView.
 */
package com.fennofen.hiaccount.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView

import com.facebook.soloader.SoLoader
import com.google.firebase.dynamiclinks.ktx.dynamicLinks
import com.google.firebase.ktx.Firebase
import com.google.firebase.perf.ktx.performance
import com.google.firebase.perf.metrics.Trace
import com.google.gson.Gson
import com.fennofen.hiaccount.R
import com.fennofen.hiaccount.base.BaseActivity
import com.fennofen.hiaccount.commons.deeplinks.DeeplinkManager
import com.fennofen.hiaccount.commons.deeplinks.EKycData
import com.fennofen.hiaccount.commons.deeplinks.EKycWrapper
import com.fennofen.hiaccount.commons.event.IxrerexEvent
import com.fennofen.hiaccount.commons.event.RxBus
import com.fennofen.hiaccount.commons.network.NetworkManager
import com.fennofen.hiaccount.commons.network.NetworkManagerCallback
import com.fennofen.hiaccount.commons.permissions.PermissionCallback
import com.fennofen.hiaccount.commons.permissions.PermissionUtils
import com.fennofen.hiaccount.commons.permissions.RequestPermissionEvent
import com.fennofen.hiaccount.commons.util.InAppBrowserUtil
import com.fennofen.hiaccount.commons.util.IntentLaunchersUtil
import com.fennofen.hiaccount.commons.util.SplashScreenCallback
import com.fennofen.hiaccount.commons.util.UriUtils
import com.fennofen.hiaccount.platform.web.JSBridge
import com.fennofen.hiaccount.platform.web.JsExecutor
import com.fennofen.hiaccount.storage.database.migrations.DataMigrator

import io.reactivex.disposables.Disposable

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class HiAppActivity : BaseActivity(), PermissionCallback, NetworkManagerCallback, SplashScreenCallback {
    private lateinit var networkManager: NetworkManager
    /**
     * Assigned in onPageStarted and stopped in onPageFinished, so a start must come before each
     * finish; every navigation replaces it with a new trace.
     */
    private lateinit var webPageTrace: Trace
    private lateinit var webView: WebView
    private lateinit var bridge: JSBridge
    lateinit var splashView: ImageView
    /**
     * Created on each onStart and disposed on onStop, so exactly one RxBus subscription exists
     * while the activity is started.
     */
    private lateinit var requestPermissionDisposable: Disposable
    /**
     * Set only in initialise, after migrations finish; the RxBus subscriber and
     * onRequestPermissionsResult both read it, so it must be set before either of them runs.
     */
    private lateinit var permissionUtils: PermissionUtils

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.webview_view)
        splashView = findViewById(R.id.splashView)
        webView = findViewById(R.id.mainWV)
        networkManager = NetworkManager(this)
        bridge = JSBridge(webView, this)
        // initialise is launched on Main only after performNecessaryMigrations returns, so the
        // page is never loaded until migrations are done.
        GlobalScope.launch(Dispatchers.IO) {
            DataMigrator(this@HiAppActivity).performNecessaryMigrations()
            // Switches to the main dispatcher because WebView calls must be made on the UI thread.
            launch(Dispatchers.Main) {
                initialise()
            }
        }
        // Runs right away on the main thread, while the migration coroutine may still be working.
        SoLoader.init(this,false)
    }

    fun initialise() {
        initWebView()
        permissionUtils = PermissionUtils(this)

        // The launch intent is read a fixed 4250 ms after the page load starts, not when
        // onPageFinished fires.
        Handler(Looper.getMainLooper()).postDelayed({
            handleIncomingIntent(intent)
        }, 4250L)
    }

    private fun initWebView() {
        webView.loadUrl("file:///android_asset/public/index.html?env=prod")
        // Page script reaches the bridge object through the global name HIAPPBRIDGE.
        webView.addJavascriptInterface(bridge, "HIAPPBRIDGE")

        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.settings.allowFileAccess = false
        webView.settings.allowContentAccess = true
        webView.settings.allowFileAccessFromFileURLs = true
        webView.settings.allowUniversalAccessFromFileURLs = true

        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                webPageTrace.stop()
                webView = view
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // The trace is named after the full URL, and url!! throws if the WebView passes a
                // null URL.
                webPageTrace = Firebase.performance.newTrace(url!!)
                webPageTrace.start()
            }

            // Returns true for every URL, so the WebView never follows a link by itself. Branches
            // are checked in order: "tel:..." opens the dialer, PDF URLs are rewritten and opened
            // "_blank", external-browser URLs open "_system", bundled asset URLs reload here, and
            // anything else opens "_blank".
            override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
                when {
                    url.startsWith("tel:") -> IntentLaunchersUtil().launchDialerIntent(this@HiAppActivity, url)
                    UriUtils().isPDFUrl(url) -> InAppBrowserUtil(this@HiAppActivity).openURL(UriUtils().getTransformedPDFUrl(url), "_blank",null)
                    UriUtils().isExternalBrowserUrl(url) -> InAppBrowserUtil(this@HiAppActivity).openURL(url, "_system",null)
                    // Asset pages must be loaded explicitly, because returning true cancels the
                    // original navigation.
                    url.startsWith("file:///android_asset/") -> view?.loadUrl(url)
                    else -> InAppBrowserUtil(this@HiAppActivity).openURL(url, "_blank",null)
                }
                return true
            }
        }
    }

    /**
     * Only reached when the intent is neither a direct deep link nor an FCM deep link. A success
     * with null data, meaning there is no dynamic link, does nothing, and failures are ignored.
     */
    private fun handleFirebaseDynamicLink(intent: Intent?) {
        intent?.let {
            Firebase.dynamicLinks.getDynamicLink(intent)
                .addOnSuccessListener(this) { pendingDynamicLinkData ->
                    if (pendingDynamicLinkData != null) {
                        val deepLink = pendingDynamicLinkData.link

                        // Formatted the same way as the direct and FCM deep links, so the page
                        // gets one format from all three sources.
                        val deeplinkData = DeeplinkManager.getHiAppWebFormattedDeepLinkData(deepLink.toString())
                        passDeepLinkDataToWeb(deeplinkData)
                    }
                }
                .addOnFailureListener(this) {
                }
        }
    }

    /**
     * The first matching source wins: the intent's data string, then the "deeplink" string extra,
     * then Firebase Dynamic Links.
     */
    private fun handleIncomingIntent(intent: Intent?) {
        if (IntentNavigationProcessor.isHiAppDeepLink(intent)) {
            val deeplinkData = DeeplinkManager.getHiAppWebFormattedDeepLinkData(intent!!.dataString!!)
            passDeepLinkDataToWeb(deeplinkData)
        } else if (IntentNavigationProcessor.isFCMDeepLink(intent)) {
            val deeplinkData = DeeplinkManager.getHiAppWebFormattedDeepLinkData(intent?.getStringExtra("deeplink")!!)
            passDeepLinkDataToWeb(deeplinkData)
        } else {
            handleFirebaseDynamicLink(intent)
        }
    }

    private fun passDeepLinkDataToWeb(deepLinkData: String) {
        JsExecutor().callWebListener(this, webView, "universalLink", deepLinkData)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replaces the stored intent so that later getIntent calls see the newest one; the delayed
        // handler uses the parameter directly.
        setIntent(intent)

        // Waits 1500 ms here, compared with 4250 ms on a cold start.
        Handler(Looper.getMainLooper()).postDelayed({
            handleIncomingIntent(intent)
        }, 1500L)
    }

    override fun onResume() {
        super.onResume()
        // The monitor is registered only between onResume and onPause, so connectivity events
        // reach the page only while the activity is in the foreground.
        networkManager.registerConnectivityNetworkMonitor(this)
        // Sent on every resume, including the first one.
        JsExecutor().callWebListener(this, webView, "resume")
    }

    override fun onPause() {
        super.onPause()
        networkManager.unRegisterConnectivityNetworkMonitor()
    }

    override fun onStart() {
        super.onStart()
        registerDisposables()
    }

    override fun onStop() {
        super.onStop()
        unRegisterDisposables()
    }

    fun registerDisposables() {
        // Each RequestPermissionEvent asks for a single permission, which is wrapped in a list;
        // the result comes back through the PermissionCallback methods below.
        requestPermissionDisposable = RxBus.listen(RequestPermissionEvent::class.java).subscribe { requestPermissionEvent: RequestPermissionEvent ->
            permissionUtils.checkPermission(arrayListOf(requestPermissionEvent.permissionName), requestPermissionEvent.dialogContent, requestPermissionEvent.requestCode)
        }
    }

    fun unRegisterDisposables() {
        if (!requestPermissionDisposable.isDisposed) {
            requestPermissionDisposable.dispose()
        }
    }

    fun hideSplash() {
        // Can be called from any thread because the swap is posted to the UI thread; runOnUiThread
        // runs it at once if already on that thread.
        runOnUiThread {
            splashView.visibility = View.GONE
            webView.visibility = View.VISIBLE
        }
    }

    fun showSplash() {
        runOnUiThread {
            splashView.visibility = View.VISIBLE
            webView.visibility = View.GONE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intentData: Intent?) {
        super.onActivityResult(requestCode, resultCode, intentData)
        // For 1122, RESULT_OK publishes a success event carrying the "mrzData" extra, and
        // RESULT_CANCELED publishes a failure whose code and message fall back to "" when there is
        // no result intent; other result codes are ignored.
        if (requestCode == 1122) {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    // intentData!! throws if an OK result arrives with no intent.
                    var mrzData = intentData!!.getStringExtra("mrzData")
                    RxBus.publish(IxrerexEvent(true, mrzData, null, null))
                }

                Activity.RESULT_CANCELED -> {
                    val errorCode = if (intentData != null) intentData.getStringExtra("errorCode") else ""
                    val errorMessage = if (intentData == null) "" else intentData.getStringExtra("errorMessage")
                    RxBus.publish(IxrerexEvent(false, null, errorCode, errorMessage))
                }
            }
        } else if (requestCode == 1123 && resultCode == Activity.RESULT_OK) {
            // Each extra is cast to String?, so a missing key becomes null; the wrapper is turned
            // into JSON with Gson and sent as "navigateToClient".
            val viewName = intentData?.extras?.get("viewName") as String?
            val refNumber = intentData?.extras?.get("refNumber") as String?
            val verifyCode = intentData?.extras?.get("verifyCode") as String?
            val data = EKycData(viewName, refNumber, verifyCode)
            val wrapper = EKycWrapper(data)
            JsExecutor().callWebListener(this, webView, "navigateToClient", Gson().toJson(wrapper))

        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // PermissionUtils reports the outcome through permissionGranted, partialPermissionGranted,
        // permissionDenied or neverAskAgain, which pass it on to the bridge.
        permissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun initView() {
        Log.d("initView", "initView inside HiAppActivity not implemented")
    }

    override fun initToolbar() {
        Log.d("initToolbar", "initToolbar inside HiAppActivity not yet implemented")
    }

    override fun initAndObserveViewModel() {
        Log.d("initAndObserveViewModel", "initAndObserveViewModel inside HiAppActivity not implemented")
    }

    override fun permissionGranted(requestCode: Int) {
        bridge.permissionGranted(requestCode)
    }

    override fun partialPermissionGranted(requestCode: Int, grantedPermissions: ArrayList<String>) {
        bridge.partialPermissionGranted(requestCode, grantedPermissions)
    }

    override fun permissionDenied(requestCode: Int) {
        bridge.permissionDenied(requestCode)
    }

    override fun neverAskAgain(requestCode: Int) {
        bridge.neverAskAgain(requestCode)
    }

    /**
     * super is not called, so the back button never closes the activity here; the page's
     * "onbackbutton" listener decides what happens.
     */
    override fun onBackPressed() {
        JsExecutor().callWebListener(this, webView, "onbackbutton")
    }

    /**
     * Called by NetworkManager while the monitor is registered between onResume and onPause.
     */
    override fun onNetworkAvailable() {
        JsExecutor().callWebListener(this, webView, "networkonline")
    }

    override fun onNetworkLost() {
        JsExecutor().callWebListener(this, webView, "networkoffline")
    }

    /**
     * The SplashScreenCallback methods delegate to the thread-safe showSplash and hideSplash.
     */
    override fun show() {
        showSplash()
    }

    override fun hide() {
        hideSplash()
    }

}
