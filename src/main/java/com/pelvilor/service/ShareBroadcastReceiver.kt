/*
 * Records which app a user picked from a share chooser, and sends an analytics event for shares of
 * a live video. The chooser's result arrives as a broadcast carrying the chosen component. The
 * receiver resolves that component's package to a readable app label and matches the share source
 * extra against ShareSource. Only when the source is WIRE does it read the video id, title and
 * mute flag and pass a LiveVideoShareEvent to AnalyticsHelper. Any missing or unresolvable piece
 * ends the method silently, with no event.
 */
package com.pelvilor.service

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build

import com.pelvilor.analytics.AnalyticsHelper
import com.pelvilor.analytics.LiveVideoEvent

class ShareBroadcastReceiver : BroadcastReceiver() {

    companion object {
        internal const val SHARE_SOURCE_EXTRA = "share_source_extra"
        internal const val EXTRA_LIVE_VIDEO_ID = "extra_live_video_id"
        internal const val EXTRA_LIVE_VIDEO_TITLE = "extra_live_video_title"
        internal const val EXTRA_IS_MUTED = "extra_is_muted"
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // Intent.EXTRA_CHOSEN_COMPONENT exists only from API 22, so older devices return before
        // any extras are read.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1)
            return

        // get info required for registering event
        val shareSourceString: String? = intent?.extras?.getString(SHARE_SOURCE_EXTRA)
        val shareSource: ShareSource? = ShareSource.findSourceByName(shareSourceString)
        val chosenComponent: ComponentName? =
            intent?.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT)

        // The context is needed for PackageManager, and the chosen component is needed to name the
        // app.
        if (context == null || context.applicationContext == null || chosenComponent == null)
            return

        val appPackageName: String? = chosenComponent.packageName

        if (appPackageName == null)
            return

        val selectedAppName: CharSequence
        // getApplicationInfo throws NameNotFoundException when the package is not installed for
        // this user; catching returns early, so that share is not recorded.
        try {
            val pm: PackageManager = context.applicationContext.packageManager
            selectedAppName =
                pm.getApplicationLabel(pm.getApplicationInfo(appPackageName, 0))
        } catch (e: Exception) {
            return
        }

        // The label is resolved before this check, so a share from a null or unmatched source
        // still does the lookup and then does nothing.
        if (shareSource == ShareSource.WIRE) {
            // Register event
            val liveVideoIdValue: String = intent?.extras?.getString(EXTRA_LIVE_VIDEO_ID) ?: return
            val liveVideoTitle: String =
                intent?.extras?.getString(EXTRA_LIVE_VIDEO_TITLE) ?: return
            // Bundle.getBoolean returns false for a missing key, so this return fires only when
            // the intent or its extras are null, not when the flag is absent.
            val isMuted: Boolean = intent?.extras?.getBoolean(EXTRA_IS_MUTED) ?: return
            val liveVideoShareEvent = LiveVideoEvent.LiveVideoShareEvent(
                isMuted = isMuted,
                liveVideoId = liveVideoIdValue,
                liveVideoTitle = liveVideoTitle,
                appUsingToShare = selectedAppName.toString()
            )
            AnalyticsHelper.sendEvent(liveVideoShareEvent)
        }
    }

    enum class ShareSource {
        WIRE;

        companion object {
            /**
             * The name is upper-cased and compared with the constant names, so "wire" or "Wire"
             * gives WIRE. A null or unmatched name gives null.
             */
            fun findSourceByName(name: String?): ShareSource? {
                for (item in values())
                    if (name != null && name.toUpperCase() == item.name) return item
                return null
            }
        }
    }
}
