/*
 * Plays a video in the pager without Google Play services and checks that casting stays off. The
 * Cast API reports unavailable, and an entry with a throwable is logged under the Crashlytics tag.
 * No cast button is shown, and showCastDialog adds no bottom sheet. The player keeps playing its
 * HLS link locally.
 */
package com.pelvilor.chromecast

import com.pelvilor.Host
import com.pelvilor.R
import com.pelvilor.extension.getDashPlaybackLink
import com.pelvilor.ui.videodetails.Pager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class CastTest {

    /** Without Google Play services there is no Cast context: cast buttons stay hidden, cast calls do nothing, videos play here. */
    @Test
    fun withoutCastContextPlaybackStaysLocal() {
        val main = Pager.launch()
        Pager.open()
        // Waits until the page's player has been told to play.
        Host.pump(5000) { Pager.page()?.playerWrapper?.playWhenReady == true }

        assertFalse(CastManager.isCastApiAvailable())
        assertTrue(ShadowLog.getLogsForTag("Crashlytics").any { it.throwable != null })
        // Walks every view under the window and keeps shown views with the cast button id. The
        // list must be empty.
        assertEquals(emptyList<Any>(), Host.tree(main.window.decorView).filter { it.id == R.id.cast_button && it.isShown })
        main.showCastDialog()
        Host.pump(500)
        assertNull(main.supportFragmentManager.findFragmentByTag("CastBottomSheet"))
        val player = Pager.page()!!.playerWrapper!!
        assertTrue(player.playWhenReady)
        assertTrue(player.videoURL, player.videoURL.endsWith(".m3u8"))
        // What a cast session would load: the post's DASH stream.
        assertEquals(player.videoURL.removeSuffix("m3u8") + "mpd", Pager.page()!!.post!!.url!!.getDashPlaybackLink())
    }
}
