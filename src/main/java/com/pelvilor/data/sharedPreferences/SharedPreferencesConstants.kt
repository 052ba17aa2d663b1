/*
 * Resolves the preference key strings from string resources, so callers can use properties instead
 * of resource ids when reading or writing shared preferences. Each UserPreferencesTags instance
 * looks up all of its keys once, at construction, through the application context.
 */
package com.pelvilor.data.sharedPreferences

import android.content.Context
import com.pelvilor.R

object SharedPreferencesConstants {

    class UserPreferencesTags(context: Context) {
        /**
         * Only the application context is kept, so an activity context passed in is not held by
         * this object.
         */
        private val appContext = context.applicationContext

        /**
         * This line must stay below appContext, because property initializers run in declaration
         * order and getString would otherwise use an uninitialized context.
         */
        val name = getString(R.string.preference_user_id)

        val theme = getString(R.string.preference_theme)
        val notifications = getString(R.string.preference_notifications)
        val autoplay = getString(R.string.preference_autoplay)

        val appRunCount = getString(R.string.preference_app_run_count)
        val lastRequestRateDate = getString(R.string.preference_last_rate_request_date)
        val appRated = getString(R.string.preference_app_rated)
        val rateCompleted = getString(R.string.preference_rate_completed)
        val rateRequestDismissCount = getString(R.string.preference_rate_request_dismiss_count)
        val anyVideoWatched = getString(R.string.preference_any_video_watched)
        val rateRequestViewCount = getString(R.string.preference_rate_request_view_count)
        val showSwipeBanner = getString(R.string.preference_show_swipe_banner)

        val lastTDR = getString(R.string.preference_last_tdr)
        val firstWireView = getString(R.string.preference_first_wire_view)

        val showsTopicSubscribed = getString(R.string.preference_shows_topic_subscribed)
        val wireTopicSubscribed = getString(R.string.preference_wire_topic_subscribed)

        val notificationEnabled = getString(R.string.preference_notification_enabled)
        val firstVideoFromShows = getString(R.string.preference_first_video_from_shows)

        /**
         * Throws Resources.NotFoundException if the id has no string resource.
         */
        private fun getString(id: Int): String {
            return appContext.resources.getString(id)
        }
    }
}
