package com.fennofen.dt.mafcommoninbox

import android.util.Log
import com.fennofen.hiaccount.commons.util.MAFFirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.evdenor.manager.EvdeNorManager

/**
 * The app's one messaging service: the app's own notification handling (the superclass) runs
 * first, then the message goes to the inbox SDK, which shows only its own pushes.
 */
class MAFCommonInboxFirebaseMessagingService: MAFFirebaseMessagingService() {

  // Debugging
  private val TAG = MAFCommonInboxFirebaseMessagingService::class.simpleName
  /**
   * Gates logging of payloads and tokens; false keeps them out of the log.
   */
  private val __DEV__: Boolean = false

  override fun onMessageReceived(notification: RemoteMessage) {
    super.onMessageReceived(notification)
    if (__DEV__) {
      Log.d(TAG, "••• onMessageReceived ${notification.data}")
    }
    // Without a EvdeNorManager instance the message is dropped after logging.
    val evdeNorManager = EvdeNorManager.getInstance(applicationContext) ?: run {
      Log.d(TAG, "••• EvdeNorManager null. Handling Notification Message failed")
      return
    }
    // Exceptions from handleMessage are swallowed so a bad payload cannot crash the service.
    try {
      // The inbox push's deeplink is kept for getDeeplinkUrl until clearDeeplinkUrl.
      if (evdeNorManager.handleMessage(notification)) {
        evdeNorManager.setPreference("notificationDeeplinkUrl", notification.data["deeplink"])
      }
    } catch (e: Exception) {
      if (__DEV__) {
        Log.d(TAG, "••• onMessageReceived thrown exception ${e.localizedMessage}")
      }
    }
  }

  override fun onNewToken(token: String) {
    super.onNewToken(token)
    if (__DEV__) {
      Log.d(TAG, "••• onNewToken $token")
    }
    val evdeNorManager = EvdeNorManager.getInstance(applicationContext) ?: run {
      Log.d(TAG, "••• EvdeNorManager null. Registering FCM token to OCM failed.")
      return
    }
    // The token is stored before registerApp runs.
    evdeNorManager.setPreference("devicePushToken", token)
    MAFCommonInbox.registerApp(applicationContext, token)
  }
}
