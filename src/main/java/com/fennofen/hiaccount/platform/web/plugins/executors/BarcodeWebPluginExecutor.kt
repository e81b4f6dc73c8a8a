/*
 * Runs a camera barcode scan for the web page once camera permission has been settled. execute
 * accepts only the scan action. initiateScan first subscribes to camera permission results on
 * RxBus and then publishes a permission request, so a reply raised by that request finds the
 * listener already in place. The subscription is held in busSubscription and disposed after the
 * first result. That result either starts the scanner, whose text or error goes back through
 * JsExecutor, or sends a permission error to the same callback id.
 */
package com.fennofen.hiaccount.platform.web.plugins.executors

import android.Manifest
import android.app.Activity
import android.webkit.WebView

import com.fennofen.barcodescanner.BarcodeErrors
import com.fennofen.barcodescanner.BarcodeScanner
import com.fennofen.barcodescanner.BarcodeScannerCallback
import com.fennofen.hiaccount.R
import com.fennofen.hiaccount.commons.event.RxBus
import com.fennofen.hiaccount.commons.permissions.PermissionStatus
import com.fennofen.hiaccount.commons.permissions.PermissionUserActionEvent
import com.fennofen.hiaccount.commons.permissions.RequestPermissionEvent
import com.fennofen.hiaccount.platform.web.JsExecutor
import com.fennofen.hiaccount.platform.web.WebError
import com.fennofen.hiaccount.platform.web.WebRequest

import io.reactivex.disposables.Disposable

import org.json.JSONObject

class BarcodeWebPluginExecutor(activity: Activity, webView: WebView) :
    BaseExecutor(activity, webView) {

    override fun getPluginName() = "BarcodeScanner"

    /**
     * Assigned in subscribeAndListenToPermissionEvents before the request is published; reading it
     * earlier throws UninitializedPropertyAccessException, and each new scan overwrites it.
     */
    private lateinit var busSubscription: Disposable

    override fun execute(webRequest: WebRequest) {
        when (webRequest.action) {
            "scan" -> {
                initiateScan(webRequest.callbackId)
            }
            else -> {
                throw Exception()
            }
        }
    }

    private fun initiateScan(callbackId: String) {

        // Subscribing must come before publishing; reversed, a permission answer delivered
        // straight away could be missed and the page would get no reply.
        subscribeAndListenToPermissionEvents(callbackId)

        RxBus.publish(
            RequestPermissionEvent(
                Manifest.permission.CAMERA,
                activity.resources.getString(R.string.camera_perm_required),
                1359
            )
        )
    }

    private fun subscribeAndListenToPermissionEvents(callbackId: String) {

        // Only PermissionUserActionEvent.Camera events arrive here; results for other permissions
        // never reach this handler.
        busSubscription = RxBus.listen(PermissionUserActionEvent.Camera::class.java)
            .subscribe { cameraPermission ->
                when (cameraPermission.status) {

                    is PermissionStatus.GRANTED -> {
                        // The scanner callback is separate from the bus subscription, so disposing
                        // the subscription below does not stop the scan result from reaching the
                        // page.
                        BarcodeScanner(activity).scan(object : BarcodeScannerCallback {
                            override fun onBarcodeResultFetched(result: String) {
                                // A scanned value ABC reaches the page as [{"text":"ABC"}].
                                val resultObject = JSONObject()
                                resultObject.put("text", result)
                                JsExecutor().executeSuccess(activity,webView,callbackId, arrayOf(resultObject.toString()).contentToString())
                            }

                            override fun onBarcodeResultError(error: BarcodeErrors) {
                                // Every BarcodeErrors value maps to the same SIMPLE_ABORT error;
                                // the specific error is not passed on.
                                JsExecutor().executeError(activity,webView,callbackId,
                                    arrayOf(WebError("SIMPLE_ABORT").toString()).contentToString())
                            }
                        })
                    }

                    is PermissionStatus.DENIED -> {
                        // DENIED and NEVER_ASK send different error codes, so the page can tell a
                        // refusal it may retry from one it may not.
                        JsExecutor().executeError(activity,webView,callbackId, arrayOf(WebError("PERMISSION_DENIED").toString()).contentToString())

                    }

                    is PermissionStatus.NEVER_ASK -> {
                        JsExecutor().executeError(activity,webView,callbackId, arrayOf(WebError("PERMISSION_NEVER_ASK_AGAIN").toString()).contentToString())
                    }

                }
                // Only the first permission result is handled; stop listening afterwards.
                if(!busSubscription.isDisposed){
                    busSubscription.dispose()
                }
            }
    }

}
