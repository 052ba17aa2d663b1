package com.pelvilor.analytics

import android.os.Bundle

/**
 * Review prompt events carry no params; any count they need is encoded in the event name.
 */
sealed class ReviewPromptEvent : AnalyticsEvent {

    /**
     * The params of the event. Review prompt events have none.
     */
    override val params: Bundle?
        get() = null

    /**
     * The view count selects the event name through AnalyticsConstants, so each count is logged as
     * its own event rather than as a parameter.
     */
    class PromptViewCountEvent(private val viewCount: Int) : ReviewPromptEvent() {
        /**
         * The name of the event.
         */
        override val event: String
            get() = AnalyticsConstants.Events.ReviewPrompt.getPromptViewEventName(viewCount)
    }

    /**
     * Same scheme as PromptViewCountEvent, with the name keyed by tapCount.
     */
    class MaybeLaterEvent(private val tapCount: Int) : ReviewPromptEvent() {
        /**
         * The name of the event.
         */
        override val event: String
            get() = AnalyticsConstants.Events.ReviewPrompt.getMaybeLaterEventName(tapCount)
    }

    class RateAppEvent(private val viewCount: Int) : ReviewPromptEvent() {
        /**
         * The name of the event.
         */
        override val event: String
            get() = AnalyticsConstants.Events.ReviewPrompt.getRateAppEventName(viewCount)
    }

    /**
     * From here on, events have fixed names.
     */
    class NoThanksEvent : ReviewPromptEvent() {
        /**
         * The name of the event.
         */
        override val event: String
            get() = "review_prompt_no_thanks"
    }

    class SendFeedbackEvent : ReviewPromptEvent() {
        /**
         * The name of the event.
         */
        override val event: String
            get() = "review_prompt_send_feedback"
    }

    class SadReviewEvent : ReviewPromptEvent() {
        /**
         * The name of the event.
         */
        override val event: String
            get() = "review_prompt_sad"
    }

    class HappyReviewEvent : ReviewPromptEvent() {
        /**
         * The name of the event.
         */
        override val event: String
            get() = "review_prompt_happy"
    }
}
