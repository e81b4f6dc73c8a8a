/*
 * Runs the Ixrerex verification activity for React Native and resolves a Promise with a map
 * holding data and error keys, exactly one of them null. initiateIxrerexSDK first subscribes to
 * Camera permission events, then publishes a camera RequestPermissionEvent with code 1358. On
 * GRANTED, startNetverify builds an intent carrying the key from the native library, the caller's
 * token and the document options. It then subscribes to IxrerexEvent and starts
 * IxrerexVerificationActivity, and the first IxrerexEvent resolves the promise. Both subscriptions
 * dispose themselves after one event.
 */
package com.fennofen.hiaccount.platform.reactnative.executors

import android.Manifest
import android.content.Intent
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.WritableMap
import com.fennofen.hiaccount.R
import com.fennofen.hiaccount.commons.event.IxrerexEvent
import com.fennofen.hiaccount.commons.event.RxBus
import com.fennofen.hiaccount.commons.permissions.PermissionStatus
import com.fennofen.hiaccount.commons.permissions.PermissionUserActionEvent
import com.fennofen.hiaccount.commons.permissions.RequestPermissionEvent
import com.fennofen.mobile.poc.jumiomodule.IxrerexVerificationActivity
import io.reactivex.disposables.Disposable
import java.util.Locale

/**
 * Runs the Ixrerex verification flow once the camera permission is granted, and resolves a map
 * holding either data or error.
 */
class IxrerexRNPluginExecutor constructor(private var reactContext: ReactApplicationContext) {

    /**
     * There are two one-shot listeners: this one for the camera permission answer, and the next
     * for the verification result.
     */
    private lateinit var busSubscription: Disposable
    private lateinit var ixrerexBusSubscription: Disposable

    init {
        // Loads the native library named keys, which backs getProdKey and getUATKey. If the
        // library is missing, System.loadLibrary throws UnsatisfiedLinkError and construction
        // fails.
        System.loadLibrary("keys")
    }

    fun initiateIxrerexSDK(
        ixrerexAuthToken: String,
        documentType: String,
        preSelectedCountry: String,
        region: String,
        promise: Promise
    ) {
        // Subscribing before publishing means an answer delivered while the request is being
        // published is still caught.
        subscribeAndListenToPermissionEvents(
            ixrerexAuthToken,
            documentType,
            preSelectedCountry,
            region,
            promise
        )
        RxBus.publish(
            RequestPermissionEvent(
                Manifest.permission.CAMERA,
                reactContext.getResources().getString(R.string.camera_perm_required),
                1358
            )
        )
    }

    private fun subscribeAndListenToPermissionEvents(
        ixrerexAuthToken: String,
        documentType: String,
        preSelectedCountry: String,
        region: String,
        promise: Promise
    ) {
        this.busSubscription =
            RxBus.listen(PermissionUserActionEvent.Camera::class.java)
                .subscribe {
                    // Any status other than GRANTED, whether DENIED or NEVER_ASK, resolves the
                    // same error map, with a message but no code field.
                    if (it.status is PermissionStatus.GRANTED) {
                        startNetverify(ixrerexAuthToken, documentType, preSelectedCountry, region, promise)
                    } else {
                        val responseMap: WritableMap = Arguments.createMap()
                        val ixrerexErrorMap: WritableMap = Arguments.createMap()
                        ixrerexErrorMap.putString("message", "You need to grant all required permissions to start the Ixrerex SDK")
                        responseMap.putMap("error", ixrerexErrorMap)
                        responseMap.putNull("data")
                        promise.resolve(responseMap)
                    }

                    if (!this.busSubscription.isDisposed)
                        this.busSubscription.dispose()
                }
    }

    private fun startNetverify(
        ixrerexAuthToken: String,
        documentType: String,
        preSelectedCountry: String,
        region: String,
        promise: Promise
    ) {
        val netverifyIntent: Intent = Intent(reactContext, IxrerexVerificationActivity::class.java)

        netverifyIntent.putExtra(
            "ixrerex_auth_key",
            getDecKey()
        )
        netverifyIntent.putExtra("ixrerex_auth_token", ixrerexAuthToken)
        netverifyIntent.putExtra("documentTypes", documentType)
        netverifyIntent.putExtra("preselectedCountry", preSelectedCountry)
        netverifyIntent.putExtra("region", region)
        netverifyIntent.putExtra("ixrerexTokenEncrypted", true)

        // This listener is subscribed before the activity starts, so its result event cannot be
        // missed. The event's status chooses between a data map with scanReference and an error
        // map with message and code.
        this.ixrerexBusSubscription = RxBus.listen(IxrerexEvent::class.java)
            .subscribe {
                if (it.status) {
                    val responseMap: WritableMap = Arguments.createMap()
                    val ixrerexDataMap: WritableMap = Arguments.createMap()
                    ixrerexDataMap.putString("scanReference", it.successData)
                    responseMap.putMap("data", ixrerexDataMap)
                    responseMap.putNull("error")
                    promise.resolve(responseMap)
                } else {
                    val responseMap: WritableMap = Arguments.createMap()
                    val ixrerexErrorMap: WritableMap = Arguments.createMap()
                    ixrerexErrorMap.putString("message", it.errorMessage)
                    ixrerexErrorMap.putString("code", it.errorCode)
                    responseMap.putMap("error", ixrerexErrorMap)
                    responseMap.putNull("data")
                    promise.resolve(responseMap)
                }

                if (!this.ixrerexBusSubscription.isDisposed)
                    this.ixrerexBusSubscription.dispose()
            }
        // Request code 1122 is passed with no options bundle. This class reads the outcome only
        // from IxrerexEvent, not from an activity result.
        reactContext.startActivityForResult(netverifyIntent, 1122, null);
    }

    private fun getDecKey(): String {
        // With these constants buildType is "release" and envType is "PROD", so the condition
        // holds and getProdKey is chosen. getUATKey is reached only if either value is changed.
        val buildType: String = "release".lowercase(Locale.ROOT)
        val envType: String = "PROD"

        return if (buildType == "release" && envType == "PROD") getProdKey() else getUATKey()
    }

    external fun getProdKey(): String

    external fun getUATKey(): String
}
