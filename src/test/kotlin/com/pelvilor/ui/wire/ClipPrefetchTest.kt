/*
 * Checks that the Wire tab prefetches the clips after the playing one through the app's download
 * service, that playback then reads them from that cache, and that the downloads are removed
 * again. runDownloads plays the system's part: it marks the active network as validated, tells
 * every registered network callback, then replays each intent the app sent to
 * ExoplayerDownloadService through a newly created service, and returns those intents so the tests
 * can check their ADD and REMOVE actions. Each test starts WireStandIn's backend, and the @After
 * method stops it.
 */
package com.pelvilor.ui.wire

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.offline.DownloadRequest
import com.google.android.exoplayer2.offline.DownloadService
import com.pelvilor.Host
import com.pelvilor.R
import com.pelvilor.player.ExoplayerDownloadManager
import com.pelvilor.player.RecountPlayer
import com.pelvilor.selectTab
import com.pelvilor.service.ExoplayerDownloadService
import com.pelvilor.ui.MainActivity
import com.pelvilor.ui.wire.WireStandIn.MEDIA
import com.pelvilor.ui.wire.WireStandIn.highlighted
import com.pelvilor.ui.wire.WireStandIn.run
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowNetworkCapabilities
import com.pelvilor.analytics.ShadowAnalytics

/**
 * Robolectric runs with native graphics on a fixed 360x640 dp xhdpi screen; the analytics package
 * is instrumented so that ShadowAnalytics can take over its calls.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = [ShadowAnalytics::class], instrumentedPackages = ["com.google.firebase.analytics"])
class ClipPrefetchTest {
    /**
     * Stopping also clears WireStandIn's process handle, so the next test's start resets the
     * process-wide player and download cache again.
     */
    @After
    fun stop() = WireStandIn.stop()

    /** The system's part: a validated network, and the download service run with what the app sent it. */
    private fun runDownloads(): List<Intent> {
        val app = RuntimeEnvironment.getApplication()
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        // Without both INTERNET and VALIDATED on the active network, a listener that waits for a
        // validated connection would not be told that one is there.
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        // The shadow only records the capabilities; each registered callback has to be called by
        // hand to learn of them.
        shadowOf(cm).networkCallbacks.forEach { it.onAvailable(cm.activeNetwork!!); it.onCapabilitiesChanged(cm.activeNetwork!!, caps) }
        // Drains every started service until nextStartedService gives null, so intents for other
        // services are used up and dropped here too.
        val intents = generateSequence { shadowOf(app).nextStartedService }
            .filter { it.component?.className == ExoplayerDownloadService::class.java.name }.toList()
        val service = Robolectric.buildService(ExoplayerDownloadService::class.java).create()
        // Start ids begin at 1 and each intent gets its own, in the order the app sent them.
        intents.forEachIndexed { i, it -> service.withIntent(it).startCommand(0, i + 1) }
        service.destroy()
        return intents
    }

    /** The clips after the playing one are downloaded into the cache the player reads; removed as rows and app go. */
    @Test
    fun clipPrefetch() {
        WireStandIn.start()
        // A var because relaunch hands back a new activity later in the test.
        var main = Host.launch()
        Host.pump(1000)
        val l3 = "$MEDIA/live/3.m3u8"
        // Only ADD intents count here; their request ids are the clip playlist URLs, as the check
        // on l3 shows.
        val added = runDownloads().filter { it.action == DownloadService.ACTION_ADD_DOWNLOAD }
            .map { it.getParcelableExtra<DownloadRequest>(DownloadService.KEY_DOWNLOAD_REQUEST)!!.id }
        assertTrue(l3 in added)
        // Once prepared, no thread is left looping for the downloads.
        fun looping() = Thread.getAllStackTraces().filter { (_, trace) ->
            trace.any { it.className == "android.os.Looper" } && trace.any { it.className.startsWith(ExoplayerDownloadManager::class.java.name) }
        }.keys.map { it.name }
        // The pump is handed the looping check; the assertion after it fails with the names of any
        // threads that are still looping.
        Host.pump(15000) { looping().isEmpty() }
        assertEquals(emptyList<String>(), looping())
        val index = ExoplayerDownloadManager.downloadManager.downloadIndex
        Host.pump(3000) { index.getDownload(l3)?.state == Download.STATE_COMPLETED }
        assertEquals(Download.STATE_COMPLETED, index.getDownload(l3)?.state)
        // The backend's count of answers for clip 3's audio, taken once the download is complete.
        val fetched = WireStandIn.requests("/media/live/3.aac")
        run(11000)
        val player = RecountPlayer.getInstance(main)
        assertEquals("3" to true, highlighted(main) to player.isPlaying)
        // While clip 3 plays, the count must not grow: the player reads the audio from the
        // prefetched cache, not from the network.
        assertEquals(fetched, WireStandIn.requests("/media/live/3.aac"))

        // Scrolling back to the top moves the list away from clip 3, and clip 3's download must be
        // removed.
        WireStandIn.list(main).scrollToPosition(0)
        Host.pump(1000)
        assertTrue(runDownloads().any { it.action == DownloadService.ACTION_REMOVE_DOWNLOAD && it.getStringExtra(DownloadService.KEY_CONTENT_ID) == l3 })
        main = WireStandIn.relaunch(main)
        // A relaunch in the same process must remove all downloads, and clip 3 must still play
        // after it.
        assertTrue(runDownloads().any { it.action == DownloadService.ACTION_REMOVE_ALL_DOWNLOADS })
        run(12000)
        assertEquals("3" to true, highlighted(main) to RecountPlayer.getInstance(main).isPlaying)
    }

    /** Leaving the Wire tab lets the playing clip's player and download go; back on the tab it plays again. */
    @Test
    fun tabLeaveReleasesPlayingClip() {
        WireStandIn.start()
        val main = Host.launch() as MainActivity
        Host.pump(1000)
        run(11000)
        val player = RecountPlayer.getInstance(main)
        assertEquals("3" to true, highlighted(main) to player.isPlaying)
        // Drains the intents from the launch, so that the check below only sees what the tab
        // switch sends.
        runDownloads()
        main.selectTab(R.id.navigation_shows)
        assertTrue(runDownloads().any { it.action == DownloadService.ACTION_REMOVE_DOWNLOAD && it.getStringExtra(DownloadService.KEY_CONTENT_ID) == "$MEDIA/live/3.m3u8" })
        main.selectTab(R.id.navigation_wire)
        // The same player instance is checked, because the player is process-wide and is not
        // created again.
        Host.pump(3000) { player.isPlaying }
        assertEquals("3" to true, highlighted(main) to player.isPlaying)
    }
}
