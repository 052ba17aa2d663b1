package com.pelvilor.analytics

import android.os.Bundle

import com.pelvilor.chromecast.CastManager
import com.pelvilor.data.model.Post
import com.pelvilor.extension.putAnalyticsString

/**
 * Every subclass reports through params, which wraps eventParams; a subclass whose eventParams is
 * null gets null params and so no Chromecast flag either.
 */
sealed class PlayerEvent : AnalyticsEvent {

    /**
     * The params of the event, with the Chromecast connection status added.
     */
    override val params: Bundle?
        get() = eventParams?.apply {
            // Read on every access of params, not at construction, so the flag reflects the cast
            // state when the event is logged. The eventParams getters build a fresh Bundle each
            // time, so this key never lands in a shared bundle.
            putAnalyticsString(
                "is_connected_to_chromecast",
                CastManager.isConnected().toString()
            )
        }

    /**
     * The params of the event. These varies depending on the performed action.
     */
    abstract val eventParams: Bundle?

    abstract class PostEvent(private val post: Post) : PlayerEvent() {
        /**
         * The params of the event. These varies depending on the performed action.
         */
        override val eventParams: Bundle
            get() = Bundle().apply {
                putAnalyticsString("post_id", post.id)
                putAnalyticsString("post_title", post.title)
                // A post without a show reports an empty section rather than leaving the key out.
                putAnalyticsString("post_section", post.show?.title ?: "")
            }
    }

    /**
     * Adds the playback position to the post keys. OnDidSeekEvent and OnChooseAnotherVideoEvent
     * report time under other keys and do not extend this class.
     */
    abstract class PostAndTimeEvent(
        post: Post,
        private val timeInSeconds: Int
    ) : PostEvent(post) {

        /**
         * The params of the event. These varies depending on the performed action.
         */
        override val eventParams: Bundle
            get() = super.eventParams.apply {
                // Stored as a plain Int, unlike the string-valued post keys. super.eventParams
                // returns a new Bundle, so repeated reads do not stack values.
                putInt("timecode", timeInSeconds)
            }
    }

    /**
     * This event is triggered when the video playback is paused.
     */
    class OnDidPauseEvent(post: Post, timeInSeconds: Int) :
        PostAndTimeEvent(post, timeInSeconds) {

        /**
         * The name of the event.
         */
        override val event: String
            get() = "player_event_didpause"
    }

    /**
     * This event is triggered after the user has finished the playback.
     */
    class OnDidFinishEvent(post: Post) : PostEvent(post) {

        /**
         * The name of the event.
         */
        override val event: String
            get() = "player_event_didfinish"
    }

    /**
     * This event is triggered after closing the player.
     */
    class OnDidCloseEvent(post: Post, timeInSeconds: Int) :
        PlayerEvent.PostAndTimeEvent(post, timeInSeconds) {

        /**
         * The name of the event.
         */
        override val event: String
            get() = "player_event_didclose"
    }

    /**
     * This event is triggered when the user shares the video.
     */
    class OnShareEvent(post: Post, timeInSeconds: Int) :
        PostAndTimeEvent(post, timeInSeconds) {

        /**
         * The name of the event.
         */
        override val event: String
            get() = "player_event_share"
    }

    /**
     * This event is triggered on a playback time update.
     */
    class OnTimeUpdateEvent(post: Post, timeInSeconds: Int) :
        PostAndTimeEvent(post, timeInSeconds) {

        /**
         * The name of the event.
         */
        override val event: String
            get() = "player_event_timeupdate"
    }


    /**
     * This event is triggered when the user watched a given percent of the video.
     * @param percent - the watched percent of the video
     */
    class OnPercentWatchedUpdateEvent(post: Post, private val percent: Int) :
        PostEvent(post) {

        /**
         * The name of the event.
         */
        override val event: String
            get() = AnalyticsConstants.Events.Player.getPercentWatchedEventName(percent)
    }

    /**
     * This event is triggered when the user seeks the video.
     */
    class OnDidSeekEvent(
        post: Post,
        private val initialTimeInSeconds: Int,
        private val finalTimeInSeconds: Int
    ) : PostEvent(post) {

        /**
         * The params of the event. These varies depending on the performed action.
         */
        override val eventParams: Bundle
            get() = super.eventParams.apply {
                // Seeking from 30 s to 95 s gives initial_timecode 30 and final_timecode 95; this
                // event has no single timecode key.
                putInt("initial_timecode", initialTimeInSeconds)
                putInt("final_timecode", finalTimeInSeconds)
            }

        /**
         * The name of the event.
         */
        override val event: String
            get() = "player_event_didseek"
    }

    /**
     * This event is triggered when the user exits fullscreen mode.
     */
    class OnExitFullscreenEvent(post: Post, timeInSeconds: Int) :
        PostAndTimeEvent(post, timeInSeconds) {

        /**
         * The name of the event.
         */
        override val event: String
            get() = "player_event_exit_fullscreen"
    }

    /**
     * This event is triggered when the video playback is resumed.
     */
    class OnDidResumeEvent(post: Post, timeInSeconds: Int) :
        PostAndTimeEvent(post, timeInSeconds) {

        /**
         * The name of the event.
         */
        override val event: String
            get() = "player_event_didresume"
    }

    /**
     * This event is triggered when the user enters fullscreen mode.
     */
    class OnEnterFullscreenEvent(post: Post, timeInSeconds: Int) :
        PostAndTimeEvent(post, timeInSeconds) {

        /**
         * The name of the event.
         */
        override val event: String
            get() = "player_event_enter_fullscreen"
    }

    /**
     * This event is triggered when playback of the video is started for the first time.
     */
    class OnInitialPlaybackEvent(post: Post) : PostEvent(post) {

        /**
         * The name of the event.
         */
        override val event: String
            get() = "player_event_initial_playback"
    }

    /**
     * This event is triggered when the user opens another video.
     */
    class OnChooseAnotherVideoEvent(
        private val fromPost: Post,
        private val toPost: Post,
        private val timeInSeconds: Int
    ) :
        PlayerEvent() {

        /**
         * The params of the event. These varies depending on the performed action.
         */
        override val eventParams: Bundle
            get() = Bundle().apply {
                // Extends PlayerEvent directly because it reports two posts, with origin_ and
                // destination_ prefixes in place of the post_ keys used by PostEvent.
                putAnalyticsString("origin_post_id", fromPost.id)
                putAnalyticsString(
                    "origin_post_section",
                    fromPost.show?.title ?: ""
                )
                putAnalyticsString("origin_post_title", fromPost.title)

                putAnalyticsString("destination_post_id", toPost.id)
                putAnalyticsString(
                    "destination_post_section",
                    toPost.show?.title ?: ""
                )
                putAnalyticsString("destination_post_title", toPost.title)

                // Same key name that PostAndTimeEvent uses.
                putInt("timecode", timeInSeconds)
            }

        /**
         * The name of the event.
         */
        override val event: String
            get() = "player_event_choose_another_video"
    }
}
