/*
 * Connects the page to the Ixrerex verification activity through two calls that must come in
 * order: "initNetverify" saves the request's token, document type, country, region, callback URL
 * and encryption flag to shared preferences, and "startNetverify" later reads them back. Starting
 * first publishes a camera permission request on RxBus and waits for the Camera
 * PermissionUserActionEvent. On grant it launches IxrerexVerificationActivity and listens for an
 * IxrerexEvent, which it turns into a success or error callback for the same callbackId. Both
 * RxBus listeners dispose themselves after their first event.
 */
package com.fennofen.hiaccount.platform.web.plugins.executors

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.webkit.WebView

import com.google.gson.internal.LinkedTreeMap
import com.fennofen.hiaccount.BuildConfig
import com.fennofen.hiaccount.R
import com.fennofen.hiaccount.commons.event.IxrerexEvent
import com.fennofen.hiaccount.commons.event.RxBus
import com.fennofen.hiaccount.commons.permissions.PermissionStatus
import com.fennofen.hiaccount.commons.permissions.PermissionUserActionEvent
import com.fennofen.hiaccount.commons.permissions.RequestPermissionEvent
import com.fennofen.hiaccount.commons.util.SharedPreferencesUtil
import com.fennofen.hiaccount.platform.web.JsExecutor
import com.fennofen.hiaccount.platform.web.WebRequest
import com.fennofen.mobile.poc.jumiomodule.IxrerexVerificationActivity

import io.reactivex.disposables.Disposable

import java.util.Locale

import org.json.JSONObject

class IxrerexWebPluginExecutor(activity: Activity, webView: WebView) : BaseExecutor(activity, webView) {

    /**
     * Each new start request reassigns it, so only the latest listener can be reached for
     * disposal.
     */
    private lateinit var busSubscription: Disposable
    private lateinit var ixrerexBusSubscription: Disposable

    init {
        // Runs for every instance, before the external functions below can be called; loading
        // fails with UnsatisfiedLinkError if the library is missing.
        System.loadLibrary("keys")
    }
    external fun getProdKey(): String
    external fun getUATKey(): String

    override fun getPluginName(): String {
        return "IxrerexMobileSDK"
    }

    override fun execute(webRequest: WebRequest) {
        when (webRequest.action) {
            "initNetverify" -> {
                // stores the Ixrerex params passed from JS
                initNetverify(webRequest)
            }
            "startNetverify" -> {
                // requests camera permission, then starts the Ixrerex verification
                initiateIxrerexSDK(webRequest)
            }
            else -> {
                throw Exception()
            }
        }
    }

    /**
     * The listener is registered before the permission request is published, so the user's answer
     * is not missed; 1358 is the request code sent with it.
     */
    private fun initiateIxrerexSDK(webRequest: WebRequest) {
        this.subscribeAndListenToPermissionEvents(webRequest)
        val message = activity.resources.getString(R.string.camera_perm_required)
        RxBus.publish(RequestPermissionEvent(Manifest.permission.CAMERA, message, 1358))
    }

    private fun subscribeAndListenToPermissionEvents(webRequest: WebRequest) {

        busSubscription = RxBus.listen(PermissionUserActionEvent.Camera::class.java)
            .subscribe { camera ->
                if (camera.status is PermissionStatus.GRANTED) {
                    startNetverify(webRequest)
                } else {
                    val jsonObject = JSONObject()
                    jsonObject.put("errorCode", "missing-permission")
                    jsonObject.put("errorMessage", "You need to grant all required permissions to start the Ixrerex SDK")
                    JsExecutor().executeError(
                        activity,
                        webView,
                        webRequest.callbackId,
                        arrayOf(jsonObject).contentToString()
                    )
                }
                // Disposes after handling the first Camera event, so each start request handles
                // one answer.
                if (busSubscription.isDisposed.not()) {
                    busSubscription.dispose()
                }
            }
    }

    private fun initNetverify(webRequest: WebRequest) {
        // Argument layout: 0 is the auth token, 2 the region, 3 the config map and 5 the
        // encryption flag, while indexes 1 and 4 are not read. A missing index or wrong type
        // throws, possibly after earlier values were already stored.
        val config = webRequest.args!![3] as LinkedTreeMap<*, *>
        val documentTypeList = config["documentTypes"] as ArrayList<*>
        val  preselectedCountry = config["preselectedCountry"] as String
        // An absent key stores an empty string, which startNetverify treats as no callback URL.
        val callbackUrl: String =
            if (config.containsKey("callbackUrl")) config["callbackUrl"] as String else ""

        val sharedPreferencesUtil = SharedPreferencesUtil(activity)
        sharedPreferencesUtil.setString("ixrerex_auth_token", (webRequest.args[0] as String).trim())
        // Only the first document type is kept, and an empty list throws
        // IndexOutOfBoundsException.
        sharedPreferencesUtil.setString("documentTypes", documentTypeList[0] as String)
        sharedPreferencesUtil.setString("preselectedCountry", preselectedCountry)
        sharedPreferencesUtil.setString("region", webRequest.args[2] as String)
        sharedPreferencesUtil.setString("callbackUrl", callbackUrl)
        sharedPreferencesUtil.setItem("ixrerexTokenEncrypted", webRequest.args[5] as Boolean)
    }

    private fun startNetverify(webRequest: WebRequest) {

        // Every input comes from what initNetverify stored; only callbackId is taken from this
        // request.
        val sharedPreferencesUtil = SharedPreferencesUtil(activity)
        val auth_token =  sharedPreferencesUtil.getString("ixrerex_auth_token")
        val documentType = sharedPreferencesUtil.getString("documentTypes")

        val country = sharedPreferencesUtil.getString("preselectedCountry")
        val region = sharedPreferencesUtil.getString("region")
        val callBackUrl = sharedPreferencesUtil.getString("callbackUrl")
        val tokenEncrypted = sharedPreferencesUtil.getBoolean("ixrerexTokenEncrypted")

        val intent = Intent(activity, IxrerexVerificationActivity::class.java)
        intent.putExtra("guid", webRequest.callbackId)
        intent.putExtra("ixrerex_auth_token", auth_token)
        intent.putExtra("documentTypes", documentType)
        intent.putExtra("preselectedCountry", country)
        intent.putExtra("region", region)
        intent.putExtra("ixrerexTokenEncrypted", tokenEncrypted)

        if (callBackUrl != "") {
            intent.putExtra("callbackUrl", callBackUrl)
        }

        if(tokenEncrypted){
            // The decryption key goes with the intent only when the token was marked encrypted.
            intent.putExtra("ixrerex_auth_key", getDecKey())
        }

        // Subscribes before the activity starts so its IxrerexEvent reaches this request's callback.
        ixrerexBusSubscription = RxBus.listen(IxrerexEvent::class.java)
            .subscribe { ixrerexEvent ->
                if (ixrerexEvent.status) {
                    val jsonObject = JSONObject()
                    jsonObject.put("scanReference", ixrerexEvent.successData)
                    arrayOf(jsonObject, null).contentToString()
                    JsExecutor().executeSuccess(
                        activity,
                        webView,
                        webRequest.callbackId,
                        arrayOf(jsonObject).contentToString()
                    )
                } else {
                    val jsonObject = JSONObject()
                    jsonObject.put("errorCode", ixrerexEvent.errorCode)
                    jsonObject.put("errorMessage",ixrerexEvent.errorMessage)
                    JsExecutor().executeError(
                        activity,
                        webView,
                        webRequest.callbackId,
                        arrayOf(jsonObject).contentToString()
                    )
                }

                //clear preferences after request is consumed
                sharedPreferencesUtil.removeString("ixrerex_auth_token")
                // Region, callback URL and the encryption flag are not removed; they stay until
                // the next initNetverify overwrites them.
                sharedPreferencesUtil.removeString("documentTypes")
                sharedPreferencesUtil.removeString("preselectedCountry")

                if (ixrerexBusSubscription.isDisposed.not()) {
                    ixrerexBusSubscription.dispose()
                }
            }
        // Launched after the listener is registered; 1122 is the request code.
        activity.startActivityForResult(intent, 1122)
    }

    private fun getDecKey(): String  {
        // Uses the production key only when the build type is "release" in any letter case and the
        // flavor is exactly "PROD"; for example, release with flavor "UAT" gets the UAT key.
        if(BuildConfig.BUILD_TYPE.lowercase(Locale.ROOT) == "release" && BuildConfig.FLAVOR == "PROD") {
            return getProdKey()
        }
        return getUATKey()
    }
}
