/*
 * Exposes the security module to React Native JavaScript through promise- and callback-based
 * methods. Credentials saved by config go into MAFSecurityPreferences, and initialise and login
 * then use that store through the parallel dispatcher. The token check and session clearing read
 * and reset the stored dash token. schedule sends each request either to a shared sequential queue
 * or straight to the parallel dispatcher, depending on its secureMode flag.
 */
package com.fennofen.mobile.maf_security_module.module

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import com.fennofen.mobile.maf_security_module.data.api.ParallelApiDispatcher
import com.fennofen.mobile.maf_security_module.data.api.SequentialApiDispatcher
import com.fennofen.mobile.maf_security_module.data.model.MAFRequest
import com.fennofen.mobile.maf_security_module.utils.MAFSecurityPreferences
import java.io.IOException
import java.security.GeneralSecurityException

class SecurityModuleBridge(private var reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
    /**
     * The queue and running flag live on SequentialApiDispatcher's class, so every bridge instance
     * shares them; this instance is only used to start processing.
     */
    private val sequenceApiCall = SequentialApiDispatcher()
    private val parallelApiCall = ParallelApiDispatcher()

    @ReactMethod
    @Throws(IOException::class, GeneralSecurityException::class)
    fun initialise(promise: Promise) {
        MAFSecurityPreferences.setup(reactContext)
        // This is a form-encoded OAuth client-credentials grant. The promise is passed on and
        // settled by the dispatcher, not here.
        parallelApiCall.getAuthToken(body="grant_type=client_credentials", promise = promise)
    }

    /**
     * Call this first before doing initialise
     */
    @ReactMethod
    fun config(module: String, clientId: String, clientSecret: String, apiKey: String, hmac: String, promise: Promise) {
        MAFSecurityPreferences.setup(reactContext)
        MAFSecurityPreferences.module = module
        MAFSecurityPreferences.clientId = clientId
        MAFSecurityPreferences.clientSecret = clientSecret
        MAFSecurityPreferences.apiKey = apiKey
        MAFSecurityPreferences.hmac = hmac
        // Resolves {data: {success: true}, error: null}, the same envelope that currentAccessToken
        // uses.
        val map = Arguments.createMap().apply {
            putBoolean("success", true)
        }
        val response = Arguments.createMap().apply {
            putMap("data", map)
        }
        response.putNull("error")
        promise.resolve(response)
    }

    @ReactMethod
    fun login(module: String, msisdn: String, pin: String, promise: Promise) {
        parallelApiCall.authLogin(module, msisdn, pin, promise)
    }

    @ReactMethod
    fun isTokenExpired(module: String, promise: Promise) {
        MAFSecurityPreferences.setup(reactContext)
        val dashTokenExpiryTime: Long = MAFSecurityPreferences.dashTokenExpiryTime
        // Expiry is stored in seconds, so the current time is cut down to seconds and compared
        // strictly. With an expiry of 100, 100,999 ms gives 100 (not expired), while 101,000 ms
        // gives 101 (expired).
        val tokenExpired: Boolean = System.currentTimeMillis() / 1000 > dashTokenExpiryTime
        if (tokenExpired) {
            // An expired dash token is cleared as a side effect of the check. The promise then
            // resolves only the boolean, not an envelope.
            MAFSecurityPreferences.clearDashToken()
        }
        promise.resolve(tokenExpired)
    }

    @ReactMethod
    fun clearSession(module: String, callback: Callback) {
        // Any failure in setup or clearing is reported as false through the callback instead of
        // being thrown to JavaScript.
        try {
            MAFSecurityPreferences.setup(reactContext)
            MAFSecurityPreferences.clearDashToken()
            callback.invoke(true)
        } catch (e: Exception) {
            callback.invoke(false)
        }
    }

    @ReactMethod
    fun currentAccessToken(module: String, promise: Promise) {
        val map: WritableMap = Arguments.createMap()
        map.putString("access_token", MAFSecurityPreferences.dashAccessToken)
        val exp = Arguments.createMap().apply {
            putMap("data", map)
        }
        exp.putNull("error")
        promise.resolve(exp)
    }

    @ReactMethod
    fun schedule(module: String, config: ReadableMap, promise: Promise) {
        // When true, the request joins the shared ordered queue. The dispatcher is started only if
        // it is not already running; otherwise this call only adds the request to the queue.
        val secureCall: Boolean = config.getBoolean("secureMode")
        if (secureCall) {
            SequentialApiDispatcher.apiQueue.add(MAFRequest(module, config, promise))
            if (!SequentialApiDispatcher.isRunning) sequenceApiCall.executeNetworkCall()
        } else {
            // Non-secure requests skip the queue and go straight to the parallel dispatcher along
            // with their promise.
            parallelApiCall.executeNetworkCall(config, promise)
        }
    }

    override fun getName(): String {
        // JavaScript reaches this module under this name through React Native's NativeModules.
        return "RNMAFSecurity"
    }

    companion object
}
