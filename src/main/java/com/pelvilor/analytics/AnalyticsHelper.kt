/*
 * Logs an analytics event to Firebase Analytics by its name and bundle.
 */
package com.pelvilor.analytics

import android.os.Build
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase

object AnalyticsHelper {
    fun sendEvent(analyticsEvent: AnalyticsEvent, checkBuildVersion: Boolean = false) {
        // A LiveVideoShareEvent is dropped only when the caller passes checkBuildVersion and the
        // device runs API 22 or newer; every other event is always logged.
        if (analyticsEvent is LiveVideoEvent.LiveVideoShareEvent && checkBuildVersion && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            return
        }

        Firebase.analytics.logEvent(analyticsEvent.event, analyticsEvent.params)
    }
}
