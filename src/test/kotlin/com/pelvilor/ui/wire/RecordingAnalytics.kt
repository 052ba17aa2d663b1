package com.pelvilor.ui.wire

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** Records the events the app logs (no Firebase backend can be had here); needs instrumentedPackages "com.google.firebase.analytics". */
@Implements(FirebaseAnalytics::class)
class RecordingAnalytics {
    @Implementation
    fun logEvent(name: String, params: Bundle?) {
        events += name to (params ?: Bundle())
    }

    companion object {
        val events = mutableListOf<Pair<String, Bundle>>()
    }
}
