package com.pelvilor.player

import com.google.android.exoplayer2.Player
import com.pelvilor.Backend
import com.pelvilor.Host
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PlayerWrapperTest {

    /** A wrapper's block waiting for READY is dropped with its view: a later wrapper's playback does not run it. */
    @Test
    fun aDestroyedWrappersPendingStateBlockNeverRuns() {
        Backend.start()
        val app = RuntimeEnvironment.getApplication()
        val gone = PlayerWrapper(app, "http://127.0.0.1:8765/media/140.m3u8").apply { stop(true) }
        var ran = false
        gone.doOnState(intArrayOf(Player.STATE_READY)) { ran = true }
        gone.onDestroyView()
        val next = PlayerWrapper(app, "http://127.0.0.1:8765/media/139.m3u8").apply { loadVideo() }
        Host.pump(15000) { next.playbackState == Player.STATE_READY }
        assertEquals(Player.STATE_READY to false, next.playbackState to ran)
    }

    /** The same media loaded again after a wrapper's onDestroy stopped the shared player is prepared and plays. */
    @Test
    fun theSameMediaLoadedAfterAStopPlaysAgain() {
        Backend.start()
        val app = RuntimeEnvironment.getApplication()
        val url = "http://127.0.0.1:8765/media/140.m3u8"
        val first = PlayerWrapper(app, url).apply { loadVideo() }
        Host.pump(15000) { first.playbackState == Player.STATE_READY }
        first.onDestroy()
        val again = PlayerWrapper(app, url).apply { loadVideo() }
        Host.pump(15000) { again.isPlaying }
        assertEquals(Player.STATE_READY to true, again.playbackState to again.isPlaying)
    }
}
