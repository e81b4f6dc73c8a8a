/*
 * Bridges a React Native layer to the EvdeNor SDK and Firebase Messaging for inbox messages, rich
 * content, user registration and push tokens. Each public method takes a Promise and resolves it,
 * usually from an SDK or Firebase callback, with a map or array built through Arguments. No method
 * here calls reject: failures come back as resolved values such as success false, an empty array
 * or null content. Construction declares custom preferences, setup enables the message center and
 * configures the singleton manager that every other method reuses, and
 * registerRemotePushNotification makes this instance the SDK listener so its success callback
 * triggers another app registration. Rich HTML is cached as files through MAFFileManager on a
 * shared thread pool.
 */
package com.fennofen.dt.mafcommoninbox

import android.content.Context
import android.util.Log
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReadableMap
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage
import com.evdenor.manager.PIOConfigurationListener
import com.evdenor.manager.PIOMCMessage
import com.evdenor.manager.PIOMCMessageError
import com.evdenor.manager.PIOMCMessageListener
import com.evdenor.manager.PIOMCRichContentListener
import com.evdenor.manager.EvdeNorManager
import com.evdenor.manager.exception.PIOMCRichContentException
import com.evdenor.manager.exception.ValidationException
import com.evdenor.manager.preferences.EvdeNorPreference
import com.evdenor.manager.tasks.EvdeNorListener
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class MAFCommonInbox(context: Context) : EvdeNorListener {
    /**
     * Gates the debug logs below; while false those Log calls are skipped.
     */
    private var __DEV__ = false
    private val TAG = MAFCommonInbox::class.simpleName
    private val mCtx = context
    /**
     * Four-thread pool handed to MAFFileManager for every load and save of cached rich HTML.
     */
    private val executorService: ExecutorService = Executors.newFixedThreadPool(4)

    init {
        if (__DEV__) Log.d(TAG, "••• Initialise MAFCommonInbox()")

        // Running this at construction means devicePushToken and notificationDeeplinkUrl are
        // declared before registerRemotePushNotification, getDeeplinkUrl or clearDeeplinkUrl read
        // or write them.
        setupCustomPreferences()
    }

    fun setup(evdeNorConfig: ReadableMap, logConfig: ReadableMap, promise: Promise) {
        val mafCommonInboxConfig = MAFCommonInboxConfig.parse(evdeNorConfig)
        val mafCommonLogConfig = MAFCommonLogConfig.parse(logConfig)

        if (__DEV__) Log.d(TAG, "••• setup MAFCommonInbox with evdeNorConfig $mafCommonInboxConfig debugConfig $mafCommonLogConfig")
        val manager = EvdeNorManager.getInstance(mCtx)

        // Enable message center so that it possible do fetchMessage
        manager.setMessageCenterEnabled(true) // Enable to fetch messages
        EvdeNorManager.setLoggingEnabled(mafCommonLogConfig.logEnabled);
        // Looks up the configured level name in logMap; a name not in the map gives null, the let
        // block is skipped and the SDK keeps its current level.
        val logLevelInt = MAFCommonLogConfig.logMap[mafCommonLogConfig.logLevel]
        logLevelInt?.let {
            if (__DEV__) Log.d(TAG, "••• log level $logLevelInt")
            EvdeNorManager.setLogLevel(logLevelInt);
        }

        // The promise is resolved only from onSDKConfigured, so a caller awaiting setup waits
        // until the SDK reports configuration finished.
        manager.configure(
            mafCommonInboxConfig.apiKey,
            mafCommonInboxConfig.accountToken,
            mafCommonInboxConfig.googleProjectId,
            mafCommonInboxConfig.conversionUrl,
            mafCommonInboxConfig.riAppId,
            mafCommonInboxConfig.appName,
            object : PIOConfigurationListener {
                override fun onSDKConfigured(exception: java.lang.Exception?) {

                    val result = Arguments.createMap()
                    // A null exception gives message "OK" and success true; otherwise the result
                    // is success false with the exception's localized text.
                    val message = exception?.localizedMessage ?: "OK"

                    // In-app fetch is switched on even when configuration reported an exception.
                    manager.setInAppFetchEnabled(true)


                    result.putBoolean("success", exception == null)
                    result.putString("message", message)

                    if (__DEV__) Log.d(TAG, "••• onSDKConfigured. Exeption($exception) Result($result)")
                    promise.resolve(result);
                }
            })
    }


    /**
     * Always reads the message center named "Primary".
     */
    fun fetchMessages(
        promise: Promise
    ) {
        if (__DEV__) Log.d(TAG, "••• fetchMessages")

        val manager = EvdeNorManager.getInstance(mCtx)
        manager.fetchMessagesForMessageCenter(
            "Primary",
            object: PIOMCMessageListener {
                override fun onSuccess(messageCenterName: String?, messages: MutableList<PIOMCMessage>?) {
                    val array = Arguments.createArray()
                    // A null list skips the loop and resolves an empty array, the same result as a
                    // genuinely empty inbox.
                    messages?.let {
                        messages.forEach {
                            val map = Arguments.createMap()
                            // Every key is written, with an explicit null when the SDK field is
                            // absent, so each JS object carries the same nine keys.
                            if (it.iconUrl != null) map.putString("iconURL", it.iconUrl) else map.putNull("iconURL")
                            // Dates are sent as epoch milliseconds in a double, e.g. a Date whose
                            // time is 1000 ms becomes 1000.0.
                            if (it.sentTimestamp != null) map.putDouble("sentTimestamp", it.sentTimestamp.time.toDouble()) else map.putNull("sentTimestamp")
                            if (it.expiryTimestamp != null) map.putDouble("expiryTimestamp", it.expiryTimestamp.time.toDouble()) else map.putNull("expiryTimestamp")
                            if (it.messageCenterName != null) map.putString("messageCenterName", it.messageCenterName) else map.putNull("messageCenterName")
                            if (it.message != null) map.putString("message", it.message) else map.putNull("message")
                            if (it.subject != null) map.putString("subject", it.subject) else map.putNull("subject")
                            if (it.deeplinkUrl != null) map.putString("deeplinkURL", it.deeplinkUrl) else map.putNull("deeplinkURL")
                            if (it.richMessageHtml != null) map.putString("richMessageHTML", it.richMessageHtml) else map.putNull("richMessageHTML")
                            if (it.id != null) map.putString("messageID", it.id) else map.putNull("messageID")

                            array.pushMap(map)
                        }
                    }
                    if (__DEV__) Log.d(TAG, "••• onSuccess. ${array.size()} messages")
                    promise.resolve(array)
                }

                override fun onFailure(messageCenterName: String?, errors: PIOMCMessageError?) {
                    if (__DEV__) Log.d(TAG, java.lang.String.format("••• onFailure %s %s",
                        messageCenterName, errors?.errorMessage))
                    // Failure also resolves an empty array, so the caller cannot tell a fetch
                    // error from an empty inbox.
                    val array = Arguments.createArray();
                    promise.resolve(array)
                }
            })
    }

    /** ---------------------------------------------------------------------------------------------------------------------------------
     * private fetchRichContentRemote
     *
     *  Fetch from remote. On success the content is saved to the cache in background.
     *
     * ---------------------------------------------------------------------------------------------------------------------------------
     */
    private fun fetchRichContentRemote(messageId: String, promise: Promise) {
        if (__DEV__) Log.d(TAG, "••• fetchRichContent messageId($messageId)")
        val manager = EvdeNorManager.getInstance(mCtx)
        try {
            // The SDK call may throw PIOMCRichContentException synchronously; that catch path and
            // onFailure both resolve {id, content: null}.
            manager.fetchRichContentForMessage(messageId, object: PIOMCRichContentListener {
                override fun onSuccess(_messageId: String?, richContent: String?) {
                    val result = Arguments.createMap()
                    // Echoes the requested messageId rather than the callback's _messageId, so the
                    // result always matches what the caller asked for.
                    result.putString("id", messageId)
                    // When richContent is null the map holds only id with no content key, unlike
                    // the failure shape's explicit null.
                    if (richContent != null) {
                        result.putString("content", richContent)
                        // Saved as "<messageId>.html" in cachedRichHTML, the same name and folder
                        // fetchRichContent loads from, so the next request for this id can be
                        // served from cache; the save's outcome is only logged.
                        MAFFileManager.saveFile(
                            "${messageId}.html",
                            richContent,
                            SubFolder.cachedRichHTML,
                            object: MAFFileManagerCallback {
                                override fun onSuccess(value: Any?) {
                                    if (__DEV__) Log.d(TAG, "•••Saved $messageId.html successfully")
                                }
                                override fun onFailure(code: String, message: String) {
                                    if (__DEV__) Log.d(TAG, "•••Saved $messageId.html failed. $code, $message")
                                }
                            }, mCtx, executorService)

                    }
                    Log.d(TAG, "••• fetchRichContent successful messageId($messageId) $result");
                    // Resolved right after the save is started, without waiting for its callback.
                    promise.resolve(result);
                }

                override fun onFailure(_messageId: String?, error: PIOMCMessageError?) {
                    val result = Arguments.createMap()
                    result.putString("id", messageId)
                    result.putNull("content")
                    promise.resolve(result)
                }
            })
        } catch (error: PIOMCRichContentException) {
            if (__DEV__) Log.d(TAG, "••• fetchRichContent failed ${error.message}")
            val result = Arguments.createMap()
            result.putString("id", messageId)
            result.putNull("content")
            promise.resolve(result)
        }


    }

    /** ---------------------------------------------------------------------------------------------------------------------------------
     * fetchRichContent
     *
     *  Loads rich html from the file cache, falling back to remote.
     *  Always resolves, even when the fetch failed.
     *
     *  ---------------------------------------------------------------------------------------------------------------------------------
     */
    fun fetchRichContent(messageId: String, promise: Promise) {
        // Cache first; the file name and folder must stay in step with what fetchRichContentRemote
        // saves.
        MAFFileManager.loadFile(
            "${messageId}.html",
            SubFolder.cachedRichHTML,
           object: MAFFileManagerCallback {
               override fun onSuccess(value: Any?) {

                   // A null value means no cached copy and falls through to the remote fetch, as
                   // does a load failure below.
                   if (value == null) {
                       fetchRichContentRemote(messageId, promise)
                   } else {
                       val result = Arguments.createMap()
                       result.putString("id", messageId)
                       // A cache hit resolves the same {id, content} shape as a remote success.
                       result.putString("content", value as String)
                       promise.resolve(result)
                   }
               }

               override fun onFailure(code: String, message: String) {
                   // Error load cache
                   fetchRichContentRemote(messageId, promise)
               }

           } ,mCtx, executorService)



    }

    /**
     * Reads the manager's current values with no callback and resolves straight away, so the map
     * reflects whatever the SDK holds at call time.
     */
    fun fetchSessionInfo(promise: Promise) {
        if (__DEV__) Log.d(TAG, "••• fetchSessionInfo");
        val manager = EvdeNorManager.getInstance(mCtx)
        val result = Arguments.createMap()

        result.putString("userID", manager.registeredUserId)
        result.putString("apiKey", manager.getAPIKey())
        result.putString("riAppId", manager.getRIAppId())
        result.putString("accountToken", manager.accountToken)
        result.putString("deviceID", manager.deviceId)
        promise.resolve(result)
    }

    /**
     * Registers a different user id and reconfigures the SDK with the given config, resolving
     * {success, message}.
     */
    fun registerUserId(userId: String?, evdeNorConfig: ReadableMap, promise: Promise) {
        if (__DEV__) Log.d(TAG, "••• registerUserId")
        val mafCommonInboxConfig = MAFCommonInboxConfig.parse(evdeNorConfig)
        val manager = EvdeNorManager.getInstance(mCtx)
        // Kotlin equality covers null too, so passing null while the manager reports a null id
        // also takes this early return.
        if (userId == manager.registeredUserId) {
            val result = Arguments.createMap()
            result.putBoolean("success", true)
            // message is null on this path, whereas the configure path below reports "OK" on
            // success.
            result.putString("message", null)
            promise.resolve(result)
            return
        }
        manager.registerUserId(userId)
        // Unlike setup, this callback does not enable in-app fetch, and the message center and log
        // settings are not touched here.
        manager.configure(mafCommonInboxConfig.apiKey, mafCommonInboxConfig.accountToken, mafCommonInboxConfig.googleProjectId,
            mafCommonInboxConfig.conversionUrl, mafCommonInboxConfig.riAppId, mafCommonInboxConfig.appName,
            object : PIOConfigurationListener {
                override fun onSDKConfigured(exception: java.lang.Exception?) {

                    val result = Arguments.createMap()
                    val message = exception?.localizedMessage ?: "OK"


                    result.putBoolean("success", exception == null)
                    result.putString("message", message)

                    if (__DEV__) Log.d(TAG, "••• onSDKConfigured. Exeption($exception) Result($result)")
                    promise.resolve(result)
                }
            })
    }


    /**
     * Declares three string preferences in the "SessionInfo" group; a ValidationException ends the
     * try block, so declarations after the failing one are skipped and the error is only logged.
     */
    private fun setupCustomPreferences() {

        val evdeNorManager = EvdeNorManager.getInstance(mCtx)
        try {
            evdeNorManager.declarePreference("devicePushToken", "SessionInfo", EvdeNorPreference.Type.STRING)
            evdeNorManager.declarePreference("notificationCategory", "SessionInfo", EvdeNorPreference.Type.STRING)
            evdeNorManager.declarePreference("notificationDeeplinkUrl", "SessionInfo", EvdeNorPreference.Type.STRING)
        } catch (error: ValidationException) {
            if (__DEV__) Log.d(TAG, "••• declarePreference throws ${error.localizedMessage}")
        }
    }


    fun registerRemotePushNotification(promise: Promise) {
        if (__DEV__) Log.d(TAG, "••• registerForPushNotification");

        val evdeNorManager = EvdeNorManager.getInstance(mCtx)
        // This instance receives onEvdeNorSuccess, which calls registerApp again.
        evdeNorManager.registerEvdeNorListener(this)

        // The promise is resolved from the token task's completion callback, not from this method.
        FirebaseMessaging.getInstance().token
            .addOnCompleteListener(
                OnCompleteListener<String?> { task ->
                    if (!task.isSuccessful) {
                        // On failure the promise resolves a bare empty string, not the
                        // {deviceToken} map the success path returns.
                        promise.resolve("")
                        if (__DEV__) Log.w(TAG, "Fetching FCM registration token failed", task.exception)
                        return@OnCompleteListener
                    }

                    // Get new FCM registration token
                    val deviceToken = task.result
                    // A null or empty token skips SDK registration, yet the preference below is
                    // still written and the map still resolved with that token.
                    if (deviceToken != null && deviceToken.isNotEmpty()) registerApp(mCtx, deviceToken)

                    // Save deviceToken for usage by MAF.
                    evdeNorManager.setPreference("devicePushToken", deviceToken)


                    val result = Arguments.createMap()
                    result.putString("deviceToken", deviceToken)

                    promise.resolve(result);
                })
    }

    fun getDeeplinkUrl(promise: Promise) {
        val evdeNorManager = EvdeNorManager.getInstance(mCtx)
        val result = Arguments.createMap()
        try {
            // as? String turns a non-string value into null; an exception from getPreference
            // leaves result without a deeplink key.
            val deeplinkUrl = evdeNorManager.getPreference("notificationDeeplinkUrl").value
            result.putString("deeplink", deeplinkUrl as? String)

        }catch (e: java.lang.Exception) {
            if (__DEV__) Log.w(TAG,"Get DeeplinkUrl throws ${e.localizedMessage}")
        } finally {
            // finally resolves in every case, so the caller gets either {deeplink: ...} or an
            // empty map.
            promise.resolve(result)
        }
    }

    fun clearDeeplinkUrl() {
        val evdeNorManager = EvdeNorManager.getInstance(mCtx)
        // Stores an empty string rather than removing the preference, so a later getDeeplinkUrl
        // resolves {deeplink: ""}.
        evdeNorManager.setPreference("notificationDeeplinkUrl", "")
    }

    fun isResponsysRemotePushMessage(remoteMessage: ReadableMap): Boolean {
        val evdeNorManager = EvdeNorManager.getInstance(mCtx)
        // Rebuilds a RemoteMessage from the JS map and lets the SDK decide whether it is one of
        // its pushes.
        return  evdeNorManager.isResponsysPush(remoteMessageFromReadableMap(remoteMessage))
    }

    // EvdeNorListener section
    override fun onEvdeNorSuccess() {
        if (__DEV__) Log.d(TAG, "••• onEvdeNorSuccess");
        val evdeNorManager = EvdeNorManager.getInstance(mCtx)
        // Each success callback runs registerApp(false) again with whatever token the manager
        // already holds.
        evdeNorManager.registerApp(false)
    }

    override fun onEvdeNorError(message: String?) {
        if (__DEV__) Log.d(TAG, "••• onEvdeNorError $message");
    }

    companion object {
        /**
         * Needs only a Context, not an instance; sets the token and then registers, and an
         * exception from either call is caught and ignored, so the caller gets no result.
         */
        fun registerApp(context: Context, deviceToken: String) {
            val tag = MAFCommonInbox::class.simpleName
            val evdeNorManager = EvdeNorManager.getInstance(context)
            try {
                evdeNorManager.setDeviceToken(deviceToken)
                evdeNorManager.registerApp(false)
            } catch (error: java.lang.Exception) {
            }
        }

        fun remoteMessageFromReadableMap(input: ReadableMap): RemoteMessage {
            // "rsys_internal" is the builder's recipient argument; only keys present in input are
            // copied, and absent ones keep the builder defaults.
            val builder = RemoteMessage.Builder("rsys_internal")
            if (input.hasKey("ttl")) {
                // ttl is read as an int, which RemoteMessage treats as seconds.
                builder.setTtl(input.getInt("ttl"))
            }
            if (input.hasKey("messageId")) {
                // A null messageId is skipped rather than set.
                input.getString("messageId")?.let { builder.setMessageId(it) }
            }
            if (input.hasKey("messageType")) {
                builder.setMessageType(input.getString("messageType"))
            }
            if (input.hasKey("collapseKey")) {
                builder.setCollapseKey(input.getString("collapseKey"))
            }
            // Add custom key-value pairs from data readableMap back to RemoteMessage.
            if (input.hasKey("data")) {
                val dataReadableMap = input.getMap("data")
                dataReadableMap?.let {
                    val iterator = dataReadableMap.keySetIterator()
                    while (iterator.hasNextKey()) {
                        val key = iterator.nextKey()
                        // Each data value is read with getString, matching RemoteMessage's
                        // string-to-string data map.
                        builder.addData(key,dataReadableMap.getString(key))
                    }
                }
            }
            val message = builder.build()
            return message
        }
    }

}
