/*
 * Geofence transitions reported to this module become a local notification whose title and text
 * come from the geofence and whose tap opens the system Wi-Fi settings. On devices below API 24,
 * onGeofence posts at once. On newer devices it first calls areNotificationsEnabled and posts only
 * when that returns true. Posting creates a single channel named after the app, with the id
 * "<package>.channel", if it is missing, and puts the settings intent on a task stack built from
 * HiAppActivity's parent chain. A number taken from the clock serves as both the request code and
 * the notification id. sendNotification builds the same notification from explicit strings and
 * skips the enabled check.
 */
package com.fennofen.hiaccount.geofence

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings
import androidx.core.app.NotificationCompat
import androidx.core.app.TaskStackBuilder
import com.fennofen.geolocator.geofencer.models.GeoFenceUpdateModule
import com.fennofen.geolocator.geofencer.models.Geofence
import com.fennofen.geolocator.utils.DebugExtensions
import com.fennofen.hiaccount.R
import com.fennofen.hiaccount.ui.HiAppActivity

/**
 * Receives geofence callbacks through GeoFenceUpdateModule and keeps the context to reach the
 * notification service and app resources.
 */
class NotificationWorker (private val context: Context) : GeoFenceUpdateModule(context) {

    /**
     * Computed once at construction; API 24 (N) is where
     * NotificationManager.areNotificationsEnabled becomes available, and this flag splits
     * onGeofence into its two paths.
     */
    val isApi24AndAbove: Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
    val isBelowApi24: Boolean = !isApi24AndAbove

    override fun onGeofence(geofence: Geofence) {

        DebugExtensions.log(this, "onGeofence");

        // Local function that captures geofence, so both branches below share one copy of the
        // building code.
        fun postNotification() {
            val context: Context = this@NotificationWorker.context;
            val title = geofence.title
            val message = geofence.message
            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            val packageName = context.packageName
            // Same id string as in sendNotification, so both paths post to one channel; for
            // package a.b the id is a.b.channel.
            val channelId = "$packageName.channel"

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The channel is created only when missing, so an existing channel keeps any
                // settings the user changed; NotificationChannel needs API 26.
                if (notificationManager.getNotificationChannel(channelId) == null) {
                    val channelName: CharSequence = context.getString(R.string.app_name)
                    val importance = NotificationManager.IMPORTANCE_DEFAULT
                    notificationManager.createNotificationChannel(
                        NotificationChannel(
                            channelId,
                            channelName,
                            importance
                        )
                    )
                }
            }

            val openCredentialsIntent = Intent(Settings.ACTION_WIFI_SETTINGS)
            // The parent chain declared for HiAppActivity is placed beneath the Wi-Fi settings
            // screen, so back navigation from settings goes through that chain.
            val stackBuilder: TaskStackBuilder = TaskStackBuilder.create(context)
                .addParentStack(HiAppActivity::class.java)
                .addNextIntent(openCredentialsIntent)
            // The request code is the clock in milliseconds modulo 10000, in the range 0–9999; a
            // clock ending in ...1234567 gives 4567. FLAG_UPDATE_CURRENT gives a matching pending
            // intent the new intent's extras, and FLAG_IMMUTABLE stops the sender from changing
            // it.
            val openCredentialsPendingIntent: PendingIntent? =
                stackBuilder.getPendingIntent(
                    (System.currentTimeMillis() % 10000).toInt(),
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                )

            val notificationBuilder: NotificationCompat.Builder =
                NotificationCompat.Builder(context, channelId)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setContentIntent(openCredentialsPendingIntent)
                    .setAutoCancel(true)

            val notification: Notification = notificationBuilder.build()

            // The id is recomputed here and can differ from the request code above by a few
            // milliseconds; a new id adds a separate notification, while an id already on screen
            // replaces that notification.
            notificationManager.notify((System.currentTimeMillis() % 10000).toInt(), notification)
        }

        // Below API 24 the enabled check cannot be called, so the notification is posted without
        // it.
        if (isBelowApi24) {
            postNotification();
            return;
        }

        // If the user has switched off notifications for the app, nothing is posted and only an
        // error is logged.
        if (!areNotificationsEnabled()) {
            DebugExtensions.loge(this, " notification permission is not enabled");
            return;
        }

        DebugExtensions.log(this, "broadcasting local notification");

        DebugExtensions.log(this, "onGeofence $geofence")

        postNotification();


    }

    /**
     * Returns the system's per-app notification switch and logs an error when it is off;
     * onGeofence calls it only on API 24 and above.
     */
    fun areNotificationsEnabled(): Boolean {

        val notificationManager = this.context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        if (!notificationManager.areNotificationsEnabled()) {
            DebugExtensions.loge(this, "Notification is disabled");
            return false;
        }

        return true;

    }

}

/**
 * Gives the same 0–9999 clock value that is computed inline as ids elsewhere in this file.
 */
fun getUniqueId(): Int {
    return (System.currentTimeMillis() % 10000).toInt();
}

/**
 * Builds and posts the same notification as postNotification from a title and message passed in,
 * without calling areNotificationsEnabled first.
 */
fun sendNotification(context: Context, title: String, message: String) {

    val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager;

    val packageName: String = context.packageName;
    val channelId = "$packageName.channel";

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        if (notificationManager.getNotificationChannel(channelId) == null) {
            val channelName = context.getString(R.string.app_name)
            val importance = NotificationManager.IMPORTANCE_DEFAULT;
            notificationManager.createNotificationChannel(
                NotificationChannel(
                    channelId,
                    channelName,
                    importance
                )
            );
        }
    }

    val openCredentialsIntent = Intent(Settings.ACTION_WIFI_SETTINGS);
    val stackBuilder: TaskStackBuilder = TaskStackBuilder.create(context)
        .addParentStack(HiAppActivity::class.java).addNextIntent(openCredentialsIntent);
    val openCredentialsPendingIntent: PendingIntent? = stackBuilder.getPendingIntent(
        (System.currentTimeMillis() % 10000).toInt(),
        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
    );

    val notificationBuilder: NotificationCompat.Builder =
        NotificationCompat.Builder(context, channelId).setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(title).setContentText(message)
            .setContentIntent(openCredentialsPendingIntent).setAutoCancel(true);

    val notification: Notification = notificationBuilder.build();

    notificationManager.notify((System.currentTimeMillis() % 10000).toInt(), notification);

}
