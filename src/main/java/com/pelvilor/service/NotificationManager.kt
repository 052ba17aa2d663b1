/*
 * Handles notification setup for the app. It creates the channel that PushNotificationService
 * posts to, reports whether the user allows notifications, and opens the system notification
 * settings for this app. openNotificationEnableAlert ties these together: it shows an alert only
 * when notifications are off and opens the settings if the user agrees. The settings screen is
 * started for a result under NOTIFICATION_SETTINGS_CODE, so the calling activity can check again
 * when the user returns.
 */
package com.pelvilor.service

import android.app.Activity
import android.app.NotificationChannel
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings

import androidx.core.app.NotificationManagerCompat

import com.pelvilor.R
import com.pelvilor.ui.common.NotificationEnableAlert

class NotificationManager(context: Context) {

    companion object {

        /**
         * The calling activity receives this request code in onActivityResult once the settings
         * screen closes.
         */
        const val NOTIFICATION_SETTINGS_CODE = 123
    }

    /**
     * The application context is held so this object does not keep the passed activity or service
     * alive.
     */
    private val appContext: Context = context.applicationContext
    private val notificationManagerCompat  = NotificationManagerCompat.from(appContext)

    fun initChannel() {

        // Channels exist only from Android O, so below that nothing is created; creating a channel
        // whose ID already exists updates its name and description rather than adding a second
        // channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            val name = appContext.resources.getString(R.string.notification_channel)
            val channel = NotificationChannel(PushNotificationService.CHANNEL_ID, name, android.app.NotificationManager.IMPORTANCE_DEFAULT)
            channel.description = appContext.resources.getString(R.string.notification_channel)

            val notificationManager = appContext.getSystemService(Context.NOTIFICATION_SERVICE) as android.app.NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }

    fun isNotificationEnabled(): Boolean {

        return notificationManagerCompat.areNotificationsEnabled()
    }

    fun openNotificationManagement(activity: Activity) {

        val intent = Intent()

        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> {
                intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, appContext.packageName)
            }
            // Before O, the package and uid go in plain string extras instead of
            // EXTRA_APP_PACKAGE.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP -> {
                intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                intent.putExtra("app_package", appContext.packageName)
                intent.putExtra("app_uid", appContext.applicationInfo?.uid )
            }
            else -> {
                // The oldest versions fall back to the app's details page, addressed by a package:
                // URI.
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                intent.data = Uri.parse("package:${appContext.packageName}")
            }
        }

        activity.startActivityForResult(intent, NOTIFICATION_SETTINGS_CODE)
    }

    fun openNotificationEnableAlert(activity: Activity) {

        val notificationsEnabled = notificationManagerCompat.areNotificationsEnabled()
        // When notifications are already on, no alert is shown.
        if(!notificationsEnabled) {

            NotificationEnableAlert.showSettingsOption(activity) { openSettings ->
                if(openSettings) {
                    openNotificationManagement(activity)
                }
            }
        }
    }
}
