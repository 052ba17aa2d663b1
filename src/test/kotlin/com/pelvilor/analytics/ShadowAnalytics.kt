package com.pelvilor.analytics

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.util.Collections

/**
 * Takes what FirebaseAnalytics.logEvent receives (the served SDK would send it to the analytics servers).
 * The one shadow of it for all tests: a sandbox keeps the SDK's instance, and with it the shadow it was made with.
 */
@Implements(FirebaseAnalytics::class)
class ShadowAnalytics {
    companion object {
        val events: MutableList<Pair<String, Bundle>> = Collections.synchronizedList(mutableListOf())
        val names get() = events.map { it.first }
        fun find(name: String) = events.lastOrNull { it.first == name }?.second
    }

    @Implementation
    fun logEvent(name: String, params: Bundle?) {
        events += name to (params ?: Bundle())
    }
}
