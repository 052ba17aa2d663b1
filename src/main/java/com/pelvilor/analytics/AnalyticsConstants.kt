/*
 * Holds the strings the analytics layer sends as event names or parameter keys, plus a few numeric
 * limits and step sizes. Keys mostly names bundle parameters but also carries several event names,
 * while Events groups the remaining event names by feature. These values are what Firebase
 * Analytics records, so changing a value changes how that event or parameter is reported, while
 * renaming only the constant does not.
 */
package com.pelvilor.analytics

object AnalyticsConstants {
    /**
     * Limits named for key and value length: 40 characters for keys and 100 for values.
     */
    const val ANALYTICS_KEY_MAX_CHAR = 40
    /**
     * Step sizes named for percent-watched and time-update reporting: 5 and 10.
     */
    const val ANALYTICS_PERCENT_WATCHED_STEP_VALUE = 5
    const val ANALYTICS_TIME_UPDATED_STEP_VALUE = 10
    const val ANALYTICS_VALUE_MAX_CHAR = 100

    /**
     * Mixes parameter keys with five event names (API_ERROR_EVENT, NEWSLETTER_SIGN_UP_EVENT,
     * SEARCH_PERFORMED_EVENT, SHOW_SELECTED_EVENT, TAG_TAPPED_EVENT), which the event classes
     * return as their event value.
     */
    object Keys {
        const val API_ERROR_EVENT = "api_error"
        const val APP_USING_TO_SHARE = "app_using_to_share"
        const val DESTINATION_POST_ID = "destination_post_id"
        const val DESTINATION_POST_SECTION = "destination_post_section"
        const val DESTINATION_POST_TITLE = "destination_post_title"
        const val ENDPOINT_KEY = "endpoint"
        const val ERROR_MESSAGE_KEY = "error_message"
        const val FINAL_TIME_CODE_KEY = "final_timecode"
        const val INITIAL_TIME_CODE_KEY = "initial_timecode"
        const val IS_CONNECTED_TO_CHROMECAST = "is_connected_to_chromecast"
        const val IS_MUTED = "is_muted"
        const val LIVE_VIDEO_ID = "live_video_id"
        const val LIVE_VIDEO_TITLE = "live_video_title"
        const val NEWSLETTER_SIGN_UP_EVENT = "newsletter_signup"
        const val ORIGIN_POST_ID = "origin_post_id"
        const val ORIGIN_POST_SECTION = "origin_post_section"
        const val ORIGIN_POST_TITLE = "origin_post_title"
        const val POST_ID_KEY = "post_id"
        const val POST_SECTION = "post_section"
        const val POST_TITLE = "post_title"
        const val SEARCH_PERFORMED_EVENT = "search_performed"
        const val SEARCH_QUERY_PARAMETER = "search_query"
        const val SHOW_SELECTED_EVENT = "show_selected"
        const val SHOW_TITLE_KEY = "show_title"
        const val SPONSOR_LINK_KEY = "sponsor_link"
        const val SPONSOR_NAME_KEY = "sponsor_name"
        /**
         * Differs from SPONSOR_NAME_KEY by one letter and names a separate parameter, so the two
         * are not interchangeable.
         */
        const val SPONSORS_NAME_KEY = "sponsors_name"
        const val STATUS_CODE_KEY = "status_code"
        const val TAG_TAPPED_EVENT = "tag_tapped"
        const val TAG_TITLE_KEY = "tag_title"
        const val TIME_CODE_KEY = "timecode"
    }

    object Events {
        object Player {
            /**
             * Inserts the number unchanged with no range check, so 25 gives
             * player_event_25pct_watched, and every distinct percent yields a distinct event name.
             */
            fun getPercentWatchedEventName(percent: Int): String = "player_event_${percent}pct_watched"

            const val CHOOSE_ANOTHER_VIDEO_EVENT = "player_event_choose_another_video"
            const val DID_CLOSE_EVENT = "player_event_didclose"
            const val DID_FINISH_EVENT = "player_event_didfinish"
            const val DID_PAUSE_EVENT = "player_event_didpause"
            const val DID_RESUME_EVENT = "player_event_didresume"
            const val DID_SEEK_EVENT = "player_event_didseek"
            const val ENTER_FULLSCREEN_EVENT = "player_event_enter_fullscreen"
            const val EXIT_FULLSCREEN_EVENT = "player_event_exit_fullscreen"
            const val INITIAL_PLAYBACK_EVENT = "player_event_initial_playback"
            const val SHARE_EVENT = "player_event_share"
            const val TIME_UPDATE_EVENT = "player_event_timeupdate"
        }
        object Notification {
            const val CLOSE_NOTIFICATIONS_BANNER_TAPPED_EVENT = "notification_banner_close_tapped"
            const val ENABLE_NOTIFICATIONS_TAPPED_EVENT = "notification_banner_enable_tapped"
            const val ENABLE_NOTIFICATION_SETTINGS_TAPPED_EVENT = "settings_enable_notifications_tapped"
            const val ACCEPT_PUSH_NOTIFICATIONS_EVENT = "accepted_push_notifications"
            const val DECLINE_PUSH_NOTIFICATIONS_EVENT = "declined_push_notifications"
            const val PUSH_NOTIFICATION_RECEIVED = "push_notification_received"
        }
        object Sponsor {
            const val SPONSOR_IMPRESSION_EVENT = "sponsor_event_impression"
            const val SPONSOR_TAPPED_EVENT = "sponsor_event_tapped"
        }
        object ReviewPrompt {
            /**
             * Each count is appended as given, so getMaybeLaterEventName(2) gives
             * review_prompt_maybe_later_2, and each new count creates a new event name.
             */
            fun getMaybeLaterEventName(tapCount: Int) = "review_prompt_maybe_later_$tapCount"
            fun getPromptViewEventName(viewCount: Int) = "review_prompt_view_$viewCount"
            fun getRateAppEventName(viewCount: Int) = "review_prompt_rate_app_$viewCount"

            const val RATE_PROMPT_HAPPY = "review_prompt_happy"
            const val RATE_PROMPT_NO_THANKS = "review_prompt_no_thanks"
            const val RATE_PROMPT_SAD = "review_prompt_sad"
            const val RATE_PROMPT_SEND_FEEDBACK = "review_prompt_send_feedback"
        }
        object LiveVideo {
            /**
             * Live video has one fixed 50 percent name, unlike the player's names built by
             * getPercentWatchedEventName.
             */
            const val LIVE_VIDEO_50PCT_WATCHED_EVENT = "live_video_event_50pct_watched"
            const val LIVE_VIDEO_FINISHED_EVENT = "live_video_event_finished"
            const val LIVE_VIDEO_SHARE_EVENT = "live_video_share"
            const val LIVE_VIDEO_STARTED_EVENT = "live_video_event_started"
        }
    }
}
