/*
 * Handles each incoming push message in two ways. Its data map is rebroadcast as JSON for the
 * page, and a notification is posted whose tap reopens MainActivity with the message's url. On API
 * 26 and later the channel is created on every message, before notify needs it.
 */
package com.dranelio.app

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import org.json.JSONObject

/** Push messages: the data goes to the page (FCM_MESSAGE broadcast) and a notification opens the message's url. */
class PortalMessagingService : FirebaseMessagingService() {
    override fun onMessageReceived(message: RemoteMessage) {
        val data = message.data
        // Each data entry becomes a string field of the JSON object, so an empty map is sent as
        // "{}".
        sendBroadcast(Intent("com.dranelio.app.FCM_MESSAGE").putExtra("data", JSONObject(data).toString()))

        val manager = getSystemService(NotificationManager::class.java)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists is allowed, so doing it on every message is
            // harmless. On API 26 and later the channel must exist before notify posts to it.
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, "Campus Portal", NotificationManager.IMPORTANCE_HIGH)
            )
        }
        // The current time in milliseconds, cut to an Int, serves as both the notification id and
        // the PendingIntent request code. Each message then gets its own notification and its own
        // intent instead of replacing the previous one. Two messages in the same millisecond would
        // share them.
        val id = System.currentTimeMillis().toInt()
        // data["url"] is null when the message has no url. CLEAR_TOP with SINGLE_TOP lets a
        // MainActivity already on top take this intent instead of a new instance being created.
        val open = Intent(this, MainActivity::class.java)
            .putExtra("url", data["url"])
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        // The title and text come from the message's notification part, so a message with only
        // data gives null for both. PendingIntent needs FLAG_IMMUTABLE or FLAG_MUTABLE from API
        // 31. FLAG_UPDATE_CURRENT replaces the extras of a matching pending intent.
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(applicationInfo.icon)
            .setContentTitle(message.notification?.title)
            .setContentText(message.notification?.body)
            .setAutoCancel(true)
            .setContentIntent(
                PendingIntent.getActivity(this, id, open, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            )
            .build()
        manager.notify(id, notification)
    }

    companion object {
        const val CHANNEL_ID = "campus_portal"
    }
}
