/*
 * Drives PushNotificationService and MainActivity under Robolectric to check push handling. A
 * delivered message becomes a tray notification whose tap opens its post, and messages missing a
 * title or body, or arriving while notifications are off, post nothing. Topic subscriptions follow
 * the notification setting across launches. Messages are built as the Bundle a RemoteMessage wraps
 * and handed straight to onMessageReceived. Analytics events and topic calls land in the static
 * lists of the shadows named in Config, which outlive a test instance and are cleared before each
 * test.
 */
package com.pelvilor.service

import android.app.Notification
import android.content.Context
import android.os.Bundle
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage
import com.pelvilor.Backend
import com.pelvilor.Host
import com.pelvilor.analytics.ShadowAnalytics
import com.pelvilor.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.util.Collections

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = [ShadowAnalytics::class, ShadowMessaging::class])
class PushTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Shadow of the system NotificationManager: it lists the posted notifications and lets a test
     * turn notifications off.
     */
    private val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as android.app.NotificationManager)

    @Before
    fun clear() {
        ShadowAnalytics.events.clear()
        ShadowMessaging.topics.clear()
    }

    /** A message as Firebase hands it over: notification keys and the app's data keys. */
    private fun deliver(title: String?, body: String?, postId: String? = null) =
        Robolectric.setupService(PushNotificationService::class.java).onMessageReceived(RemoteMessage(Bundle().apply {
            putString("gcm.n.e", "1")
            // A null title or body leaves its key out of the bundle entirely, which is the case
            // the no-notification test needs.
            title?.let { putString("gcm.n.title", it) }
            body?.let { putString("gcm.n.body", it) }
            // postID sits among the data keys, beside the gcm.n. notification keys that
            // RemoteMessage reads.
            postId?.let { putString("postID", it) }
        }))

    /** The message shows in the tray on the Newsroom channel; tapping it opens its video. */
    @Test
    fun messageOpensItsPost() {
        Backend.start()
        deliver("Markets", "Open flat", "101")
        // Pumps until the tray holds a notification or 3000 ms run out.
        Host.pump(3000) { notifications.allNotifications.isNotEmpty() }
        val notification = notifications.allNotifications.single()
        assertEquals("Newsroom", notification.channelId)
        assertEquals("Markets", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Open flat", notification.extras.getString(Notification.EXTRA_TEXT))

        // savedIntent is the Intent inside the notification's PendingIntent, so launching it does
        // what a tap would.
        val main = Host.launch(shadowOf(notification.contentIntent).savedIntent)
        // That headline belongs to post 101 on the backend, so waiting for it shows the tap led to
        // this message's post.
        Host.pump(5000) { Host.describe(main).contains("Markets open flat ahead of jobs report") }
        assertTrue(Host.describe(main), Host.describe(main).startsWith("screen: MainActivity / VideoDetailsViewPagerFragment"))
        // The received-push event carries the postID from the message's data keys.
        assertEquals("101", ShadowAnalytics.find("push_notification_received")?.getString("post_id"))
    }

    /** No notification for a message without a title or a body, nor while notifications are off. */
    @Test
    fun noNotificationWithoutTitleOrBodyOrWhenOff() {
        deliver(null, "Body")
        deliver("Title", null)
        notifications.setNotificationsEnabled(false)
        Host.pump(1000)
        // This message is complete but arrives after notifications were switched off, so a count
        // of zero covers all three cases.
        deliver("Title", "Body")
        Host.pump(1000)
        assertEquals(0, notifications.allNotifications.size)
    }

    /** At start the app subscribes to both topics while notifications are on, unsubscribes once they are off, and remembers each. */
    @Test
    fun topicsFollowTheNotificationSetting() {
        Backend.start()
        val prefs = app.getSharedPreferences("pelvilor_user_preferences", 0)
        // Reads the three stored flags in a fixed order; a flag that was never written reads as
        // null.
        val remembered = { listOf("notification_enabled", "shows_topic_subscribed", "wire_topic_subscribed").map { prefs.all[it] } }
        Robolectric.buildActivity(MainActivity::class.java).setup()
        Host.pump(500)
        // Notifications are on by default, so the first start subscribes to both topics.
        assertEquals(listOf("+home", "+wire"), ShadowMessaging.topics)
        assertEquals(listOf(true, true, true), remembered())

        // A second start with notifications still on adds no topic call, because the final list
        // holds exactly four entries.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        notifications.setNotificationsEnabled(false)
        Robolectric.buildActivity(MainActivity::class.java).setup()
        Host.pump(500)
        assertEquals(listOf("+home", "+wire", "-home", "-wire"), ShadowMessaging.topics)
        assertEquals(listOf(false, false, false), remembered())
    }
}

/** Plays Firebase's part for topics (no Firebase backend here): takes each (un)subscription and confirms it. */
@Implements(FirebaseMessaging::class)
class ShadowMessaging {
    companion object {
        /**
         * Synchronized so that calls from another thread and the test's reads do not interleave
         * inside the list.
         */
        val topics: MutableList<String> = Collections.synchronizedList(mutableListOf())
    }

    @Implementation
    fun subscribeToTopic(topic: String): Task<Void?> = Tasks.forResult<Void?>(null).also { topics += "+$topic" }

    @Implementation
    fun unsubscribeFromTopic(topic: String): Task<Void?> = Tasks.forResult<Void?>(null).also { topics += "-$topic" }
}
