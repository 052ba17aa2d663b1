package com.pelvilor.analytics

import android.os.Bundle

import com.pelvilor.extension.putAnalyticsString

/**
 * There is no shared params getter, so each subclass supplies its own Bundle.
 */
sealed class SponsorEvent : AnalyticsEvent {
    /**
     * This event is triggered when a sponsor is tapped.
     */
    class OnSponsorTappedEvent(
        private val name: String,
        private val link: String
    ) :
        SponsorEvent() {
        /**
         * The params of the event. These varies depending on the performed action.
         */
        override val params: Bundle?
            get() = Bundle().apply {
                putAnalyticsString("sponsor_name", name)
                putAnalyticsString("sponsor_link", link)
            }

        /**
         * The name of the event.
         */
        override val event: String
            get() = "sponsor_event_tapped"
    }

    /**
     * This event reports an impression of the given sponsors.
     */
    class OnSponsorImpressionEvent(private val names: Array<String>) : SponsorEvent() {
        /**
         * The params of the event. These varies depending on the performed action.
         */
        override val params: Bundle?
            get() = Bundle().apply {
                // All sponsors go into one string value; for example, ["A", "B"] becomes "A, B".
                // An empty array yields an empty string.
                putAnalyticsString(
                    "sponsors_name",
                    names.joinToString(", ")
                )
            }

        /**
         * The name of the event.
         */
        override val event: String
            get() = "sponsor_event_impression"
    }
}
