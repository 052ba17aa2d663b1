/*
 * Builds live video analytics events. The started, 50 percent and finished events share the sealed
 * base, which fixes the event name at construction and puts the mute state, video id and title
 * into a new bundle on each read. The share event does not extend the base: it implements
 * AnalyticsEvent directly, takes the id and title as plain strings, and adds the sharing app when
 * one is given.
 */
package com.pelvilor.analytics

import android.os.Bundle
import com.pelvilor.analytics.AnalyticsConstants.Keys
import com.pelvilor.data.model.LiveVideo
import com.pelvilor.extension.putAnalyticsString
import java.util.Locale

/**
 * Only the nested classes can call this private constructor, and each passes its own fixed event
 * name.
 */
sealed class LiveVideoEvent private constructor(
    private val eventName: String,
    private val isMuted: Boolean,
    private val liveVideo: LiveVideo,
) : AnalyticsEvent {
    override val event: String
        get() = eventName

    override val params: Bundle
        get() = Bundle().apply {
            putBoolean(Keys.IS_MUTED, isMuted)
            putAnalyticsString(Keys.LIVE_VIDEO_ID, liveVideo.id)
            putAnalyticsString(Keys.LIVE_VIDEO_TITLE, liveVideo.title)
        }

    class LiveVideoStartedEvent(
        isMuted: Boolean,
        liveVideo: LiveVideo,
    ) : LiveVideoEvent(AnalyticsConstants.Events.LiveVideo.LIVE_VIDEO_STARTED_EVENT, isMuted, liveVideo)

    class LiveVideo50pctEvent(
        isMuted: Boolean,
        liveVideo: LiveVideo,
    ) : LiveVideoEvent(AnalyticsConstants.Events.LiveVideo.LIVE_VIDEO_50PCT_WATCHED_EVENT, isMuted, liveVideo)

    class LiveVideoFinishedEvent(
        isMuted: Boolean,
        liveVideo: LiveVideo,
    ) : LiveVideoEvent(AnalyticsConstants.Events.LiveVideo.LIVE_VIDEO_FINISHED_EVENT, isMuted, liveVideo)

    /**
     * Not a LiveVideoEvent subtype, so an is LiveVideoEvent check does not match it;
     * AnalyticsHelper tests for this class directly to decide whether to skip it.
     */
    class LiveVideoShareEvent(
        private val isMuted: Boolean,
        private val liveVideoId: String,
        private val liveVideoTitle: String,
        private val appUsingToShare: String? = null,
    ) : AnalyticsEvent {
        override val params: Bundle
            get() = Bundle().apply {
                putBoolean(Keys.IS_MUTED, isMuted)
                putAnalyticsString(Keys.LIVE_VIDEO_ID, liveVideoId)
                putAnalyticsString(Keys.LIVE_VIDEO_TITLE, liveVideoTitle)

                // When no app is given, the app_using_to_share key is left out of the bundle
                // entirely.
                if (appUsingToShare != null) {
                    // Lowercased with the device's default locale, so an app name of Mail is sent
                    // as mail.
                    putAnalyticsString(Keys.APP_USING_TO_SHARE, appUsingToShare.lowercase(Locale.getDefault()))
                }
            }

        override val event: String
            get() = AnalyticsConstants.Events.LiveVideo.LIVE_VIDEO_SHARE_EVENT
    }
}
