/*
 * Defines events for the notification banner, the notification settings and the push permission
 * prompt. The sealed base returns a null bundle, so five of the six events send only their name,
 * taken from AnalyticsConstants.Events.Notification. OnPushNotificationReceived overrides params
 * to send the post id.
 */
package com.pelvilor.analytics

import android.os.Bundle
import com.pelvilor.analytics.AnalyticsConstants.Events.Notification
import com.pelvilor.analytics.AnalyticsConstants.Keys
import com.pelvilor.extension.putAnalyticsString

sealed class NotificationsEvents : AnalyticsEvent {
    /**
     * Null by default; a subclass that needs parameters overrides this with a non-null Bundle, as
     * OnPushNotificationReceived does.
     */
    override val params: Bundle?
        get() = null

    class OnEnabledNotificationTappedEvent : NotificationsEvents() {
        override val event: String
            get() = Notification.ENABLE_NOTIFICATIONS_TAPPED_EVENT
    }

    class OnCloseNotificationTappedEvent : NotificationsEvents() {
        override val event: String
            get() = Notification.CLOSE_NOTIFICATIONS_BANNER_TAPPED_EVENT
    }

    class OnEnableNotificationsSettingsTappedEvent : NotificationsEvents() {
        override val event: String
            get() = Notification.ENABLE_NOTIFICATION_SETTINGS_TAPPED_EVENT
    }

    class OnAcceptPushNotificationsEvent : NotificationsEvents() {
        override val event: String
            get() = Notification.ACCEPT_PUSH_NOTIFICATIONS_EVENT
    }

    class OnDeclinePushNotificationsEvent : NotificationsEvents() {
        override val event: String
            get() = Notification.DECLINE_PUSH_NOTIFICATIONS_EVENT
    }

    /**
     * The post id is the only parameter, stored under post_id, and a new bundle is built on each
     * read of params.
     */
    class OnPushNotificationReceived(private val postId: String) : NotificationsEvents() {
        override val params: Bundle
            get() = Bundle().apply {
                putAnalyticsString(Keys.POST_ID_KEY, postId)
            }

        override val event: String
            get() = Notification.PUSH_NOTIFICATION_RECEIVED
    }
}
