/*
 * A React Native bridge that exposes native Android features to JavaScript: stored user values,
 * contacts, phone calls, browser and store links, saving and merging images, view capture, PIN
 * encryption, permissions, device info and analytics. Most methods force-unwrap the current
 * Activity, so they throw when none is attached; only the three preference methods fall back to
 * the application context. Methods that produce a value hand it back through a Callback or a
 * Promise, and several pass that Callback or Promise on to an executor class, which then settles
 * it. The module keeps no state of its own beyond the context it was built with.
 */
package com.fennofen.hiaccount.platform.reactnative

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.net.Uri
import android.provider.MediaStore
import android.util.DisplayMetrics

import androidx.core.content.ContextCompat

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.uimanager.UIManagerModule
import com.fennofen.analytics.GoogleAnalyticsWrapper
import com.fennofen.hiaccount.base.SuperAppApplication
import com.fennofen.hiaccount.commons.util.DeviceUtil
import com.fennofen.hiaccount.commons.util.InAppBrowserUtil
import com.fennofen.hiaccount.commons.util.ScreenShotUtil
import com.fennofen.hiaccount.commons.util.SharedPreferencesUtil
import com.fennofen.hiaccount.commons.util.UriUtils
import com.fennofen.hiaccount.commons.util.Util
import com.fennofen.hiaccount.platform.reactnative.executors.AnalyticsRNPluginExecutor
import com.fennofen.hiaccount.platform.reactnative.executors.CallPhoneRNPluginExecutor
import com.fennofen.hiaccount.platform.reactnative.executors.ContactsRNPluginExecutor
import com.fennofen.hiaccount.platform.reactnative.executors.GetPermissionRNExecutor
import com.fennofen.hiaccount.platform.reactnative.executors.IxrerexRNPluginExecutor
import com.fennofen.hiaccount.platform.reactnative.executors.SaveImageRNPluginExecutor
import com.fennofen.mobile.maf_security_module.utils.PublicKeyEncryptionUtil

import java.io.ByteArrayOutputStream
import java.util.ArrayList
import java.util.UUID

import org.apache.xerces.impl.dv.util.Base64
import org.json.JSONArray

class RemittanceModule (private val reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    /**
     * JavaScript reaches this module under the name returned here.
     */
    override fun getName(): String {
        return "RemittanceModule"
    }



    /**
     * Reads the "msisdn" preference and prefixes the literal "65 ", so a stored "91234567" reaches
     * JavaScript as "65 91234567".
     */
    @ReactMethod
    fun getMobileNumber(successCallback: Callback) {
        val msisdn: String
        if (getCurrentActivity() != null) {
            msisdn = SharedPreferencesUtil(getCurrentActivity()!!).getString("msisdn")
        } else {
            msisdn= SharedPreferencesUtil(SuperAppApplication.getContext()).getString("msisdn")
        }

        successCallback.invoke("65 $msisdn")

    }

    /**
     * Resolves whatever getItem returns for the key, which may be null when nothing is stored
     * under it.
     */
    @ReactMethod
    fun getUserData(key: String, promise: Promise) {
        val msisdn: Any?
        if (getCurrentActivity() != null) {
            msisdn = SharedPreferencesUtil(getCurrentActivity()!!).getItem(key)
        } else {
            msisdn= SharedPreferencesUtil(SuperAppApplication.getContext()).getItem(key)
        }

        promise.resolve(msisdn)

    }

    /**
     * Resolves "success" once setItem returns; no rejection path exists here.
     */
    @ReactMethod
    fun setUserData(key: String, value:String, promise: Promise) {
        if (getCurrentActivity() != null) {
            SharedPreferencesUtil(getCurrentActivity()!!).setItem(key, value)
        } else {
            SharedPreferencesUtil(SuperAppApplication.getContext()).setItem(key, value)
        }

        promise.resolve("success")

    }

    @ReactMethod
    fun getContacts(successCallback: Callback, failureCallback: Callback) {
        ContactsRNPluginExecutor(getCurrentActivity()!!, successCallback, failureCallback).getContacts()
    }

    @ReactMethod
    fun openPdf(url: String) {
        // The URL is rewritten by UriUtils before it is opened in the in-app browser with the
        // "_blank" target.
        val finalUrl = UriUtils().getTransformedPDFUrl(url)
        InAppBrowserUtil(getCurrentActivity()!!).openURL(finalUrl, "_blank", null)
    }

    @ReactMethod
    fun openApp(packageName: String) {
        try {
            // The market: scheme is tried first; if no installed app handles it,
            // ActivityNotFoundException switches to the web store page for the same package id.
            getCurrentActivity()!!.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
        } catch (anfe: ActivityNotFoundException) {
            getCurrentActivity()!!.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
        }
    }

    @ReactMethod
    fun callPhone(number: String) {
        CallPhoneRNPluginExecutor(getCurrentActivity()!!).initiatePhoneCallRequest(number)
    }

    @ReactMethod
    fun saveBase64Image(base64String: String, successCallback: Callback) {
        // A random UUID becomes the image title, so repeated saves get distinct names.
        val imageUUID = UUID.randomUUID().toString()
        val decodedString = Base64.decode(base64String)
        val decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size)

        // The callback receives "success" after insertImage returns, without checking the value
        // insertImage returns.
        MediaStore.Images.Media.insertImage(getCurrentActivity()!!.getContentResolver(), decodedByte, imageUUID, "Remittance QR of $imageUUID")
        successCallback.invoke("success")
    }

    @ReactMethod
    fun saveImage(image: String, type: String, promise: Promise) {
        SaveImageRNPluginExecutor(getCurrentActivity()!!).saveImageToCamera(image, type, promise)
    }

    @ReactMethod
    fun saveScreenshot(successCallback: Callback) {
        // Captures the window's whole root view, not a single React view; captureRef is the
        // per-view path.
        val view = getCurrentActivity()!!.window.decorView.rootView
        val imageUUID = UUID.randomUUID().toString()
        MediaStore.Images.Media.insertImage(getCurrentActivity()!!.getContentResolver(), Util.screenShot(view), imageUUID, "Remittance QR of $imageUUID")
        successCallback.invoke("success")
    }

    @ReactMethod
    fun openBrowser(url: String, browserType: String) {
        InAppBrowserUtil(getCurrentActivity()!!).openURL(url, browserType, null)
    }

    @ReactMethod
    fun captureRef(tag: Int, options: ReadableMap, promise: Promise) {
        // Density converts the requested sizes from dp to pixels.
        val metrics: DisplayMetrics = reactApplicationContext.getResources().getDisplayMetrics()

        val formatString = options.getString("format")
        // Unrecognised or missing formats fall back to PNG, so "jpeg" (as opposed to "jpg") yields
        // PNG.
        val format = when (formatString) {
            "jpg" -> ScreenShotUtil.Formats.JPEG
            "webp" -> ScreenShotUtil.Formats.WEBP
            "raw" -> ScreenShotUtil.Formats.RAW
            else -> ScreenShotUtil.Formats.PNG
        }

        val width: Int?
        val height: Int?
        if (options.hasKey("width")) {
            // With density 2.75 a width of 101 gives 277.75, truncated by toInt to 277.
            width = (metrics.density * options.getDouble("width")).toInt()
        } else {
            width = null
        }

        // Get the height - if not set, set as null
        if (options.hasKey("height")) {
            height = (metrics.density * options.getDouble("height")).toInt()
        } else {
            height = null
        }

        // Quality comes from the "result" key; its null check happens inside the try, so a missing
        // value rejects the promise instead of crashing.
        val quality = options.getString("result")

        val snapshotContentContainer = options.getBoolean("snapshotContentContainer")

        try {
            val activity = getCurrentActivity()

            val uiManager = reactContext.getNativeModule(UIManagerModule::class.java)
            // addUIBlock queues the capture to run on the UI thread later, and ScreenShotUtil
            // settles the promise itself; the catch covers only building and queuing the block.
            uiManager?.addUIBlock(ScreenShotUtil(tag, format, width, height,
                    quality!!, snapshotContentContainer, reactContext, activity!!,
                    promise))

        } catch (e: Throwable) {
            promise.reject("E_UNABLE_TO_SNAPSHOT", "Failed to snapshot view tag $tag")
        }

    }

    @ReactMethod
    fun navigateBack() {
        // Does nothing when no Activity is attached.
        if (getCurrentActivity() != null) {
            getCurrentActivity()!!.finish()
        }

    }

    @ReactMethod
    fun encryptPin(pin: String, telepinPublickey: String, midlayerPublickey: String, callback: Callback) {
        // The PIN is wrapped twice: first RSA with PKCS#1 padding under the telepin key, then that
        // ciphertext is encrypted again with OAEP SHA-256/MGF1 under the midlayer key, so the
        // midlayer key's layer is the one removed first.
        val encryptedPin = PublicKeyEncryptionUtil().rsaEncryptPKCS1Padding(pin, telepinPublickey)
        callback.invoke(PublicKeyEncryptionUtil().rsaEncryptOAEPWithSHA256AndMGF1Padding(encryptedPin, midlayerPublickey))
    }

    /**
     * Stacks the images top to bottom into one JPEG and resolves it as a Base64 string. For
     * 300x200 and 500x100 inputs, the result is 500x300, with the second image drawn at y 200 and
     * narrower images aligned to the left edge.
     */
    @ReactMethod
    fun mergeImages(imgs: ReadableArray, promise: Promise) {
        val bitmaps = ArrayList<Bitmap>()
        val uris = ArrayList<String>()
        val size = imgs.size()
        var bmHeight = 0
        // The width starts at 16 and only grows, so it is at least 16 pixels even when every image
        // is narrower.
        var bmWidth = 16

        for (i in 0 until size) {
            val entry = imgs.getMap(i)

            // Each array entry must be a map with a "uri" string; a missing entry or key throws on
            // the force-unwrap.
            val uri = entry!!.getString("uri");

            uris.add(uri!!)
        }

        for(uri in uris) {
            // Every URI is fully decoded into memory before any drawing starts.
            bitmaps.add(MediaStore.Images.Media.getBitmap(reactContext.getContentResolver(), Uri.parse(uri)))
        }

        for (bitmap in bitmaps) {
            bmHeight += bitmap.height
            if (bitmap.width > bmWidth) bmWidth = bitmap.width
        }

        // An empty array leaves the height at 0, which createBitmap rejects with an exception.
        val resultBitmap = Bitmap.createBitmap(bmWidth, bmHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(resultBitmap)

        var pos = 0f
        for (bitmap in bitmaps) {
            canvas.drawBitmap(bitmap, 0f, pos, Paint(Paint.ANTI_ALIAS_FLAG))
            pos += bitmap.height.toFloat()
        }

        val byteArrayOutputStream = ByteArrayOutputStream()
        // Quality 1 on JPEG's 0–100 scale gives the smallest output at the cost of heavy
        // artefacts.
        resultBitmap.compress(Bitmap.CompressFormat.JPEG, 1, byteArrayOutputStream)
        val byteArray = byteArrayOutputStream.toByteArray()
        // The merged bitmap's bytes are already copied into byteArray, so it can be recycled
        // before the result is resolved.
        resultBitmap.recycle()
        promise.resolve(Base64.encode(byteArray))
    }

    @ReactMethod
    fun initEkyc(data: ReadableMap, promise: Promise) {
        // All four keys are required; a missing one throws before the executor is created, and the
        // promise is left unsettled.
        IxrerexRNPluginExecutor(reactContext).initiateIxrerexSDK(
                data.getString("ixrerexAuthToken")!!,
                data.getString("documentType")!!,
                data.getString("country")!!,
                data.getString("region")!!,
                promise
        )
    }

    @ReactMethod
    fun getPermission(permission: String, promise: Promise) {
        GetPermissionRNExecutor(getCurrentActivity()!!).getPermission(permission, promise)
    }

    @ReactMethod
    fun checkContactAccess(successCallback: Callback) {
        // Only checks READ_CONTACTS and passes a boolean to the callback; requesting a permission
        // goes through getPermission.
        successCallback.invoke(ContextCompat.checkSelfPermission(getCurrentActivity()!!, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED)
    }

    @ReactMethod
    fun getDeviceInfo(promise: Promise) {
        // Copies five fields of the device info model into a WritableMap, since that is a type a
        // Promise can carry to JavaScript.
        val deviceUtil = DeviceUtil(reactContext)
        val deviceInfo = deviceUtil.deviceInfoModel
        val map = Arguments.createMap()
        map.putString("manufacturer", deviceInfo.manufacturer)
        map.putString("model", deviceInfo.model)
        map.putString("platform", deviceInfo.platform)
        map.putString("uuid", deviceInfo.uuid)
        map.putString("version", deviceInfo.version)
        promise.resolve(map)
    }

    @ReactMethod
    fun logAnalytics(action: String, params: ReadableArray, callback: Callback) {
        // With no Activity attached the call is silently dropped and the callback is never
        // invoked.
        if (getCurrentActivity() != null) {
            val googleAnalyticsWrapper = GoogleAnalyticsWrapper.getInstance(getCurrentActivity()!!)

            // The ReadableArray is converted to a plain list so it can be wrapped in a JSONArray
            // for the executor.
            AnalyticsRNPluginExecutor(googleAnalyticsWrapper).logAnalytics(action, JSONArray(params.toArrayList()), callback)

        }

    }

    companion object

}
