/*
 * Checks the footer banner on the Wire tab, which offers the newest Daily Recount post. The post
 * ids that were closed or opened are kept through UserPreferencesManager. The first test taps the
 * banner and expects the post's details page and a stored id of 140. The second seeds an older id,
 * closes the banner, and checks that it stays closed after a relaunch.
 */
package com.pelvilor.ui.wire

import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.pelvilor.Host
import com.pelvilor.R
import com.pelvilor.data.sharedPreferences.UserPreferencesManager
import com.pelvilor.ui.videodetailsviewpager.VideoDetailsViewPagerFragment
import com.pelvilor.ui.views.FooterBanner
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import com.pelvilor.analytics.ShadowAnalytics

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = [ShadowAnalytics::class], instrumentedPackages = ["com.google.firebase.analytics"])
class FooterBannerTest {
    @After
    fun stop() = WireStandIn.stop()

    /**
     * Looked up fresh on each call, because a relaunch replaces the fragment and its views.
     */
    private fun banner(main: Activity) = WireStandIn.wire(main).requireView().findViewById<FooterBanner>(R.id.footer_banner)!!
    /**
     * A new manager on each access, so every read goes to the stored preferences.
     */
    private val prefs get() = UserPreferencesManager(RuntimeEnvironment.getApplication())
    private val lastTDR get() = runBlocking { prefs.getLastTDRId() }

    /** Seconds after the Wire tab shows, the banner offers the newest Daily Recount; a tap opens it. */
    @Test
    fun footerBanner() {
        WireStandIn.start()
        val main = Host.launch()
        Host.pump(1000)
        assertTrue(banner(main).isOpen)
        val content = banner(main).findViewById<View>(R.id.content_container)!!
        val t = SystemClock.uptimeMillis()
        // A down and an up at the same point, 50 ms apart, make a real tap on the content, going
        // through its touch handling rather than performClick.
        content.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        content.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10f, 10f, 0))
        Host.pump(2000)
        assertTrue(Host.visibleFragment(main) is VideoDetailsViewPagerFragment)
        assertTrue(Host.all<TextView>(main.window.decorView).any { it.isShown && it.text == "The Daily Recount: Saturday" })
        // Opening the post stores its id, 140, as the last one seen.
        assertEquals("140", lastTDR)
    }

    /** A post closed once (or opened) is not offered again; an older one closed doesn't hold back a newer one. */
    @Test
    fun bannerShownOncePerPost() {
        // Seeds an older post id, so the banner for 140 must still open even though 132 was
        // already dealt with.
        runBlocking { prefs.setLastTDRId("132") }
        WireStandIn.start()
        var main = Host.launch()
        Host.pump(4000)
        assertTrue(banner(main).isOpen)
        banner(main).findViewById<View>(R.id.close_button)!!.performClick()
        Host.pump(1000)
        // Closing stores 140, and that stored id keeps the banner shut after the relaunch below.
        assertEquals("140", lastTDR)
        main = WireStandIn.relaunch(main)
        Host.pump(4000)
        assertFalse(banner(main).isOpen)
    }
}
