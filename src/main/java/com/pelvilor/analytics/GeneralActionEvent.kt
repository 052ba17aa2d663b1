/*
 * Defines general user-action events: a newsletter sign-up with no parameters, and three events
 * that each send one string (the search query, the show title or the tag) under its own key. Each
 * getter builds a fresh Bundle on every read.
 */
package com.pelvilor.analytics

import android.os.Bundle
import com.pelvilor.analytics.AnalyticsConstants.Keys
import com.pelvilor.extension.putAnalyticsString

sealed class GeneralActionEvent : AnalyticsEvent {
    class OnNewsletterSignUp : GeneralActionEvent() {
        /**
         * A null bundle means the event is logged with its name only.
         */
        override val params: Bundle?
            get() = null

        override val event: String
            get() = Keys.NEWSLETTER_SIGN_UP_EVENT
    }

    class OnSearchPerformed(private val query: String) : GeneralActionEvent() {
        /**
         * Declared as a non-null Bundle, narrowing the interface's Bundle?, because a bundle is
         * always built here.
         */
        override val params: Bundle
            get() = Bundle().apply {
                putAnalyticsString(Keys.SEARCH_QUERY_PARAMETER, query)
            }

        override val event: String
            get() = Keys.SEARCH_PERFORMED_EVENT
    }

    class OnShowSelected(private val showTitle: String) : GeneralActionEvent() {
        override val params: Bundle
            get() = Bundle().apply {
                putAnalyticsString(Keys.SHOW_TITLE_KEY, showTitle)
            }

        override val event: String
            get() = Keys.SHOW_SELECTED_EVENT
    }

    class OnTagTapped(private val tag: String) : GeneralActionEvent() {
        override val params: Bundle
            get() = Bundle().apply {
                putAnalyticsString(Keys.TAG_TITLE_KEY, tag)
            }

        override val event: String
            get() = Keys.TAG_TAPPED_EVENT
    }
}
