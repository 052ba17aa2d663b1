/*
 * Checks the feedback mail. From the About settings, "Submit feedback" starts an ACTION_SENDTO
 * mailto intent with the feedback address and a subject naming the app version, device model and
 * SDK level. MailHelper.sendEmail shows a toast when no mail app exists, and it puts the FCM token
 * in the body once the QA environment is selected. A mail app is faked by registering an activity
 * with a matching intent filter in the shadow package manager.
 */
package com.pelvilor.ui.about

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.pelvilor.Host
import com.pelvilor.R
import com.pelvilor.data.API
import com.pelvilor.utils.MailHelper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class FeedbackTest {

    /**
     * Registers a compose activity that answers ACTION_SENDTO for the mailto scheme, so a mail
     * intent finds a handler.
     */
    private fun installMailApp(activity: AppCompatActivity) = shadowOf(activity.packageManager).run {
        val mail = ComponentName("org.example.mail", "org.example.mail.Compose")
        addActivityIfNotPresent(mail)
        addIntentFilterForActivity(mail, IntentFilter(Intent.ACTION_SENDTO).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("mailto")
        })
    }

    @Test
    fun submitFeedbackOpensTheMailAppWithVersionAndDevice() {
        val main = About.open()
        installMailApp(main)
        main.view<View>(R.id.icon_settings).performClick()
        Host.pump(1500)
        About.tapRow(main, "Submit feedback")
        // Robolectric records started intents without launching them; this takes the one the tap
        // produced.
        val mail = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:", mail.dataString)
        assertEquals(listOf("feedback@sample.example"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        assertEquals("Sample App Feedback - App Version: v.2.1.4(28). Device: ${Build.MODEL}. Version: ${Build.VERSION.SDK_INT}",
            mail.getStringExtra(Intent.EXTRA_SUBJECT))
        // In the production environment the body is empty, with no token in it.
        assertEquals("", mail.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun tokenOnlyInQaBodyAndToastWithoutMailApp() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // This bare activity has no mail app registered yet, so the intent cannot resolve and the
        // toast is the only result.
        MailHelper.sendEmail(activity)
        assertEquals("There are no email clients installed", ShadowToast.getTextOfLatestToast())

        installMailApp(activity)
        MailHelper.fcmToken = "token-1"
        // Switching to QA is what makes the next mail carry the token set just above.
        API.switchAPIEnvironment("therecountqaswitch", activity)
        MailHelper.sendEmail(activity)
        assertEquals("FCM Token: token-1", shadowOf(activity).nextStartedActivity.getStringExtra(Intent.EXTRA_TEXT))
    }
}
