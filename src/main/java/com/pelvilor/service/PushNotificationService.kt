/*
 * Turns incoming Firebase messages into notifications that open the app when tapped. Each message
 * is handled in a GlobalScope coroutine; it is skipped when the user has notifications off and
 * shown only if it carries both a title and a body. The tap intent opens MainActivity with the
 * message's post and wire IDs and an origin extra set to TAG, so the activity can tell the launch
 * came from a push. Notifications go on CHANNEL_ID, the channel that
 * NotificationManager.initChannel creates.
 */
package com.pelvilor.service

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.pelvilor.R
import com.pelvilor.ui.MainActivity

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class PushNotificationService : FirebaseMessagingService() {

    companion object {

        const val TAG = "com.pelvilor.service.PushNotificationService"

        /**
         * Keys are read from the message data and reused as intent extra names; a missing key puts
         * a null extra.
         */
        const val POST_ID_KEY = "postID"
        const val WIRE_ID_KEY = "wireID"

        const val CHANNEL_ID = "Newsroom"
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {

        GlobalScope.launch {

            val notificationManager = NotificationManager(this@PushNotificationService)
            if(notificationManager.isNotificationEnabled()) {

                val intent = Intent(this@PushNotificationService, MainActivity::class.java).apply {

                    putExtra(POST_ID_KEY, remoteMessage.data[POST_ID_KEY])
                    putExtra(WIRE_ID_KEY, remoteMessage.data[WIRE_ID_KEY])

                    putExtra("origin", PushNotificationService.TAG)
                }
                // The message hash code serves as both the pending intent's request code and the
                // notification ID, and FLAG_ONE_SHOT lets the pending intent fire only once.
                val pendingIntent = PendingIntent.getActivity(this@PushNotificationService, remoteMessage.hashCode(), intent, PendingIntent.FLAG_ONE_SHOT)

                val notification = remoteMessage.notification
                notification?.let { remoteNotification ->

                    val notificationContent = Pair(remoteNotification.title, remoteNotification.body)
                    // A message with no notification part, or with no title or no body, posts
                    // nothing.
                    notificationContent.first?.let { title ->

                        notificationContent.second?.let { message ->

                            val builtNotification = buildNotification(title, message, pendingIntent)
                            val notificationManagerCompat = NotificationManagerCompat.from(this@PushNotificationService)
                            notificationManagerCompat.notify(remoteMessage.hashCode(), builtNotification)
                        }
                    }
                }
            }
        }
    }

    private fun buildNotification(title: String, message: String, pendingIntent: PendingIntent): Notification {

        // The channel ID is ignored below Android O.
        val builder = NotificationCompat.Builder(this, CHANNEL_ID)

        builder.setSmallIcon(R.drawable.ic_notification)
        // The large icon is decoded from the launcher mipmap each time a notification is built.
        builder.setLargeIcon(BitmapFactory.decodeResource(this.resources, R.mipmap.ic_launcher_round))
        builder.setContentTitle(title)
        builder.setContentText(message)
        builder.setContentIntent(pendingIntent)
        // The notification is removed once tapped.
        builder.setAutoCancel(true)
        builder.color = ContextCompat.getColor(this, R.color.colorNotificationBackground)
        builder.priority = NotificationCompat.PRIORITY_DEFAULT

        return builder.build()
    }
}
