/*
 * Opens a mail app with a feedback message. The subject describes the device, and in the QA
 * environment the body carries the stored token. If no app can handle the message, a toast is
 * shown instead.
 */
package com.pelvilor.utils

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.pelvilor.data.API
import com.pelvilor.data.Environment

object MailHelper {

    private const val FEEDBACK_EMAIL = "feedback@sample.example"
    private const val NO_EMAIL_CLIENTS = "There are no email clients installed"

    var fcmToken: String? = null

    /**
     * Rebuilt on each read from the device model string and the SDK API level.
     */
    private val subject: String get() {

        val deviceName = Build.MODEL
        val versionNumber = Build.VERSION.SDK_INT
        return "Sample App Feedback - App Version: v.2.1.4(28). Device: $deviceName. Version: $versionNumber"
    }

    /**
     * Outside QA the body is empty. In QA a null token gives the text "FCM Token: null".
     */
    private val body: String get() {

        return  when (API.environment) {
                    Environment.QA -> "FCM Token: $fcmToken"
                    else -> ""
                }
    }

    fun sendEmail(activity: AppCompatActivity) {

        val intent = Intent(Intent.ACTION_SENDTO).apply {
            // ACTION_SENDTO with a mailto: URI only resolves to apps that handle email.
            data = Uri.parse("mailto:")
            putExtra(Intent.EXTRA_EMAIL, arrayOf(FEEDBACK_EMAIL))
            putExtra(Intent.EXTRA_SUBJECT, subject)
            putExtra(Intent.EXTRA_TEXT, body)
        }

        // If no activity resolves, startActivity would throw ActivityNotFoundException, so a toast
        // is shown instead.
        if (intent.resolveActivity(activity.packageManager) != null) {
            activity.startActivity(intent)
        } else {
            Toast.makeText(activity.applicationContext, NO_EMAIL_CLIENTS, Toast.LENGTH_LONG).show()
        }
    }



}
