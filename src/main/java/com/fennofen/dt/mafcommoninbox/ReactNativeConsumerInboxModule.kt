/*
 * Exposes the inbox to React Native JavaScript and forwards each bridged call to one
 * MAFCommonInbox built with the module's context. Most methods pass their Promise through for
 * MAFCommonInbox to settle. isResponsysRemotePushMessage answers through a callback instead.
 * navigateBack closes the current activity.
 */
package com.fennofen.dt.mafcommoninbox

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap

class ReactNativeConsumerInboxModule(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext), IHIAppInterface {

    /**
     * This instance is held for the module's lifetime, so every bridged call reaches the same
     * object.
     */
    private val ocmInbox = MAFCommonInbox(reactApplicationContext)

    @ReactMethod
    fun initialise(evdeNorConfig: ReadableMap, logConfig: ReadableMap, promise: Promise) {
        ocmInbox.setup(evdeNorConfig, logConfig, promise)
    }

    @ReactMethod
    fun fetchMessages(promise: Promise) {
        ocmInbox.fetchMessages(promise)
    }

    @ReactMethod
    fun fetchRichContent(messageId: String, promise: Promise) {
        ocmInbox.fetchRichContent(messageId, promise)
    }

    @ReactMethod
    fun fetchSessionInfo(promise: Promise) {
        ocmInbox.fetchSessionInfo(promise)
    }

    @ReactMethod
    fun registerUserID(userId: String?, evdeNorConfig: ReadableMap, promise: Promise) {
        // The method names differ here: the bridged registerUserID calls registerUserId. A null
        // userId is passed through unchanged.
        ocmInbox.registerUserId(userId, evdeNorConfig, promise)
    }

    @ReactMethod
    fun registerRemotePushNotification(promise: Promise) {
        ocmInbox.registerRemotePushNotification(promise)
    }

    @ReactMethod
    fun getDeeplinkUrl(promise: Promise) {
        ocmInbox.getDeeplinkUrl(promise)
    }

    @ReactMethod
    fun isResponsysRemotePushMessage(remoteMessage: ReadableMap, callback: Callback?) {
        // With no callback, the check is skipped, because nothing could receive its result.
        if (callback != null)  {
            // The boolean is wrapped in a one-element array, and that array is passed to
            // JavaScript as the callback's single argument.
            val array = Arguments.createArray();
            array.pushBoolean(ocmInbox.isResponsysRemotePushMessage(remoteMessage));
            callback.invoke(array);
        }
    }

    @ReactMethod
    override fun navigateBack(promise: Promise) {
        try {
            if (currentActivity == null) {
                promise.reject(Error("currentActivity is null"))
            }

            currentActivity?.finish();

            promise.resolve(true);

        } catch (e: Exception) {
            // Exceptions thrown by finish or resolve are reported through reject.
            promise.reject(e);
        }
    }

    /**
     * JavaScript looks the module up in NativeModules by this string.
     */
    override fun getName(): String {
        return "RNConsumerInbox"
    }
}
