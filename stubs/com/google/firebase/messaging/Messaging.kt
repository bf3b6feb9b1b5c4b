// Stand-in for Firebase Cloud Messaging (host service): a token made once and kept on the device; messages are handed in by the start.
package com.google.firebase.messaging

import android.app.ActivityThread
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.IBinder
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseMessaging private constructor(private val context: Context) {
    val token: Task<String>
        get() {
            val prefs = context.getSharedPreferences("firebase_messaging", Context.MODE_PRIVATE)
            val token = prefs.getString("token", null)
                ?: UUID.randomUUID().toString().also { prefs.edit().putString("token", it).apply() }
            return Tasks.forResult(token)
        }

    companion object {
        // Firebase finds the application by itself (its init provider); the stand-in asks the process for it.
        @JvmStatic
        fun getInstance() = FirebaseMessaging(ActivityThread.currentApplication())
    }
}

/** A message arrives as the service's start intent: data keys as extras, the notification as gcm.notification.title/body. */
abstract class FirebaseMessagingService : Service() {
    open fun onMessageReceived(message: RemoteMessage) {}

    open fun onNewToken(token: String) {}

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        intent?.extras?.let { onMessageReceived(RemoteMessage(it)) }
        stopSelf(startId)
        return START_NOT_STICKY
    }
}

class RemoteMessage(private val bundle: Bundle) {
    val data: Map<String, String>
        get() = bundle.keySet().filter { !it.startsWith("gcm.") && !it.startsWith("google.") }
            .associateWith { bundle.get(it).toString() }

    val notification: Notification?
        get() = if (bundle.containsKey("gcm.notification.title") || bundle.containsKey("gcm.notification.body"))
            Notification(bundle.getString("gcm.notification.title"), bundle.getString("gcm.notification.body")) else null

    class Notification(val title: String?, val body: String?)
}
