/*
 * Checks what reaches Firebase Analytics through the ShadowAnalytics recorder. One test turns on
 * the backend's error answers and expects an api_error event carrying the homepage query's name,
 * status and message. The other checks the length cuts on keys and values, and that a live-video
 * share sent with true as the second argument is not logged. Recorded events are cleared before
 * each test, so find sees only this test's events.
 */
package com.pelvilor.analytics

import android.os.Bundle
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.pelvilor.Backend
import com.pelvilor.Host
import com.pelvilor.R
import com.pelvilor.extension.putAnalyticsString
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = [ShadowAnalytics::class])
class AnalyticsTest {
    @Before
    fun clear() = ShadowAnalytics.events.clear()

    /** A failed homepage load reaches Firebase Analytics as api_error with the operation, status and message. */
    @Test
    fun failedLoadIsReported() {
        Backend.start()
        Backend.control("errors", "{\"on\":true}")
        val main = Host.launch()
        main.findViewById<BottomNavigationView>(R.id.bottom_nav)!!.selectedItemId = R.id.navigation_shows
        // The Shows tab loads asynchronously, so this waits up to 5 s for the event.
        Host.pump(5000) { ShadowAnalytics.find("api_error") != null }
        val params = ShadowAnalytics.find("api_error")!!
        assertEquals("HomepageQuery", params.getString("endpoint"))
        // The status is 200 though the answer is an error, so the failure is carried in the
        // response body rather than in the HTTP status.
        assertEquals(200, params.getInt("status_code"))
        assertEquals("Stand-in error answer for HomepageQuery", params.getString("error_message"))
        // Turns error answers off again, since the same backend process keeps serving later
        // requests in this JVM.
        Backend.control("errors", "{\"on\":false}")
    }

    /** Keys are cut to 40 characters and values to 100; a live-video share sent with the version check is left to ShareBroadcastReceiver. */
    @Test
    fun limits() {
        // A 150-character tag title is logged with only its first 100 characters.
        AnalyticsHelper.sendEvent(GeneralActionEvent.OnTagTapped("t".repeat(150)))
        assertEquals("t".repeat(100), ShadowAnalytics.find("tag_tapped")!!.getString("tag_title"))
        // A 50-character key is cut to its first 40 characters.
        assertEquals(setOf("k".repeat(40)), Bundle().apply { putAnalyticsString("k".repeat(50), "v") }.keySet())

        AnalyticsHelper.sendEvent(LiveVideoEvent.LiveVideoShareEvent(false, "1", "Clip"), true)
        assertNull(ShadowAnalytics.find("live_video_share"))
        AnalyticsHelper.sendEvent(LiveVideoEvent.LiveVideoShareEvent(false, "1", "Clip"))
        assertNotNull(ShadowAnalytics.find("live_video_share"))
    }
}
