/*
 * Receives Firebase Cloud Messaging pushes and turns each one that carries a notification payload
 * into a system notification that opens HiAppActivity. onMessageReceived first stores the data
 * payload's deeplink in a field, and only then does sendNotification read that field to attach it
 * to the launch intent, so the two steps must run in this order. A message with only a data
 * payload updates the stored deeplink but shows nothing.
 */
package com.fennofen.hiaccount.commons.util

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import androidx.annotation.Keep
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.fennofen.hiaccount.R
import com.fennofen.hiaccount.ui.HiAppActivity

@Keep
open class MAFFirebaseMessagingService : FirebaseMessagingService() {

    /**
     * Kept across messages: a message with an empty data payload leaves the previous deeplink in
     * place.
     */
    private var deepLink: String = ""
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        if (remoteMessage.data.isNotEmpty()) {

            // A data payload without a deeplink key resets the field to empty.
            deepLink = remoteMessage.data["deeplink"] ?: ""
        }

        //Check if message contains a notification payload
        if (remoteMessage.notification != null) {
            val message = remoteMessage.notification
            // A null title or body is shown as empty text.
            sendNotification(message?.title ?: "", remoteMessage.notification?.body ?: "")
        }
    }

    private fun sendNotification(messageTitle: String, messageBody: String) {

        val intent = Intent(this, HiAppActivity::class.java)
        // CLEAR_TOP closes any activities above an existing HiAppActivity in its task before that
        // activity is reached.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        if (deepLink.isNotEmpty()) {
            intent.putExtra("deeplink", deepLink)
        }

        // Every notification shares one PendingIntent (request code 0); it takes the newest message's deeplink.
        val pendingIntent = PendingIntent.getActivity(
            this,
            0,
            intent,
            PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val NOTIFICATION_CHANNEL_ID = getString(R.string.remittance_notification_channel_id)
        val NOTIFICATION_SOUND = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        val notificationBuilder = NotificationCompat
            .Builder(this, NOTIFICATION_CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_android_notification)
            .setContentTitle(messageTitle)
            .setContentText(messageBody)
            .setAutoCancel(true)
            .setSound(NOTIFICATION_SOUND)
            .setContentIntent(pendingIntent)

        val notificationManager = getSystemService(
            NOTIFICATION_SERVICE
        ) as NotificationManager

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            val NOTIFICATION_CHANNEL_NAME = getString(R.string.remittance_notification_channel_name)
            val channel = NotificationChannel(
                NOTIFICATION_CHANNEL_ID,
                NOTIFICATION_CHANNEL_NAME,
                NotificationManager.IMPORTANCE_DEFAULT
            )
            // Creating a channel whose ID already exists does not add a second one, so this runs
            // on every notification.
            notificationManager.createNotificationChannel(channel)
        }

        // ID 0 is reused, so each new notification replaces the one still shown.
        notificationManager.notify(0, notificationBuilder.build())
    }
}
