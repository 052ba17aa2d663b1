/*
 * Checks the Wire list: the clips are ordered under date headers, the clip that is highlighted
 * plays muted, and restarts of the backend with more clips feed its polling.
 * WireStandIn.start(without) holds clips back until the next start, so each restart followed by a
 * 20-second run brings new clips in. The tests check the count on the pill and the badge, the jump
 * the pill makes, unmuting, and how an ended clip, each lasting 10 s, hands over to the clip below
 * it.
 */
package com.pelvilor.ui.wire

import android.view.View
import com.pelvilor.Host
import com.pelvilor.R
import com.pelvilor.player.RecountPlayer
import com.pelvilor.ui.views.PillView
import com.pelvilor.ui.wire.WireStandIn.highlighted
import com.pelvilor.ui.wire.WireStandIn.row
import com.pelvilor.ui.wire.WireStandIn.run
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import com.pelvilor.analytics.ShadowAnalytics

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = [ShadowAnalytics::class], instrumentedPackages = ["com.google.firebase.analytics"])
class WireTest {
    @After
    fun stop() = WireStandIn.stop()

    private fun pill(main: android.app.Activity) = WireStandIn.wire(main).requireView().findViewById<PillView>(R.id.pill)!!

    /** The Wire tab's clips, newest on top under date headers, the top one playing muted; a poll brings a new one. */
    @Test
    fun wireListAndPolling() {
        WireStandIn.start(without = setOf("4"))
        val main = Host.launch()
        Host.pump(1000)
        val adapter = WireStandIn.list(main).adapter as WirePostAdapter
        // Clips 6 and 5 sit at positions 1 and 2, and clips 1, 2 and 3 at 4 to 6; position 3
        // between them is a date header.
        assertEquals(listOf(1, 2, 4, 5, 6), listOf("6", "5", "1", "2", "3").map(adapter::getItemPosition))
        assertTrue(adapter.isHeader(3))
        val player = RecountPlayer.getInstance(main)
        run(3000)
        // A volume of 0f means that the highlighted clip plays muted.
        assertEquals("3" to 0f, highlighted(main) to player.volume)
        assertTrue(row(main, "3").findViewById<View>(R.id.indicator)!!.translationY > 0)

        // A restart with every clip, clip 4 included, brings in clip 4 at the next poll within the
        // 20 s run.
        WireStandIn.start()
        run(20000)
        val badge = main.findViewById<View>(R.id.navigation_wire)!!.findViewById<View>(R.id.notifications_badge)!!
        assertEquals("1 new video", pill(main).text)
        assertTrue(pill(main).isShown && badge.isShown)
        // Taps the first view in the pill's tree that has a click listener.
        Host.tree(pill(main)).first { it.hasOnClickListeners() }.performClick()
        Host.pump(2000)
        assertEquals("4", highlighted(main))
        assertFalse(pill(main).isShown || badge.isShown)

        row(main, "4").findViewById<View>(R.id.unmute_button)!!.performClick()
        assertEquals(1f, player.volume)
        // Clip 4 ends after its 10 s and hands over to clip 3.
        run(11000)
        assertEquals("3", highlighted(main))
    }

    /** New clips are counted from the second load on, and add up until the newest are seen. */
    @Test
    fun newClipsCount() {
        // The first load holds clips 1, 5 and 6; no clip is counted as new yet, so the pill stays
        // hidden.
        WireStandIn.start(without = setOf("2", "3", "4"))
        val main = Host.launch()
        Host.pump(1000)
        assertFalse(pill(main).isShown)
        WireStandIn.start(without = setOf("4"))
        run(20000)
        // Clips 2 and 3 arrive, which gives 2; adding clip 4 next makes 3, because none of them
        // has been seen in between.
        assertEquals("2 new videos", pill(main).text)
        WireStandIn.start()
        run(20000)
        assertEquals("3 new videos", pill(main).text)
    }

    /** An ended clip hands over to the next one below it, past a date header; the last one to none. */
    @Test
    fun nextHighlightedClip() {
        WireStandIn.start()
        val main = Host.launch()
        Host.pump(1000)
        WireStandIn.wire(main).scrollToClip("1")
        Host.pump(2000)
        assertEquals("1", highlighted(main))
        run(11000)
        // Clip 5 follows clip 1 past the date header.
        assertEquals("5", highlighted(main))
        row(main, "6").performClick()
        Host.pump(2000)
        assertEquals("6", highlighted(main))
        run(11000)
        val player = RecountPlayer.getInstance(main)
        // After the last clip ends, the player still holds clip 6's URL but no longer plays.
        assertEquals("${WireStandIn.MEDIA}/live/6.m3u8" to false, player.currentTag to player.isPlaying)
    }
}
